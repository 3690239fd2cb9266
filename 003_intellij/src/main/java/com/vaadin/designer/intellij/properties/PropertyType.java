/*
 * Maps each kind of component property to the editor that edits it and, optionally, to a table
 * cell renderer for its value. Constants built from a PropertyEditor wrap that single instance in
 * an EditorFactory that returns it for every component, so the instance is shared. NAME instead
 * creates a new NamePropertyEditor for each component. A null renderer means the table's default
 * renderer is used. UNSUPPORTED has neither a factory nor a renderer.
 */
package com.vaadin.designer.intellij.properties;

import com.vaadin.designer.intellij.properties.editor.BooleanPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.ColorPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.ComboBoxPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.ComponentAlignmentPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.DatePropertyEditor;
import com.vaadin.designer.intellij.properties.editor.DisabledPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.IconPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.MarginPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.NamePropertyEditor;
import com.vaadin.designer.intellij.properties.editor.NumberPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.PropertyEditor;
import com.vaadin.designer.intellij.properties.editor.StringPropertyEditor;
import com.vaadin.designer.intellij.properties.editor.StylePropertyEditor;
import com.vaadin.designer.intellij.properties.renderer.BooleanPropertyRenderer;
import com.vaadin.designer.intellij.properties.renderer.ColorPropertyRenderer;
import com.vaadin.designer.intellij.properties.renderer.ComponentAlignmentPropertyRenderer;
import com.vaadin.designer.intellij.properties.renderer.DatePropertyRenderer;
import com.vaadin.designer.intellij.properties.renderer.MarginPropertyRenderer;
import com.vaadin.designer.intellij.properties.renderer.NamePropertyRenderer;
import com.vaadin.designer.model.DesignComponent;

import javax.swing.table.TableCellRenderer;

/**
 * Enumeration of UI component property types.
 */
public enum PropertyType {
    DISABLED(new DisabledPropertyEditor()),
    NAME(new EditorFactory() {
        public PropertyEditor apply(DesignComponent component) {
            return new NamePropertyEditor(component);
        }
    }, new NamePropertyRenderer()),
    ICON(new IconPropertyEditor()),
    MARGIN(new MarginPropertyEditor(), new MarginPropertyRenderer()),
    STYLE(new StylePropertyEditor()),
    STRING(new StringPropertyEditor()),
    BOOLEAN(new BooleanPropertyEditor(), new BooleanPropertyRenderer()),
    ENUM(new ComboBoxPropertyEditor()),
    INTEGER(new NumberPropertyEditor.IntPropertyEditor()),
    FLOAT(new NumberPropertyEditor.FloatPropertyEditor()),
    DATE(new DatePropertyEditor(), new DatePropertyRenderer()),
    COLOR(new ColorPropertyEditor(), new ColorPropertyRenderer()),
    COMPONENT_ALIGNMENT(new ComponentAlignmentPropertyEditor(), new ComponentAlignmentPropertyRenderer()),
    /**
     * The cast selects the EditorFactory constructor; a bare null would be ambiguous between the
     * constructors that take a PropertyEditor and an EditorFactory.
     */
    UNSUPPORTED((EditorFactory) null);

    /**
     * Produces the editor for a property of the given component, so an editor can depend on that
     * component.
     */
    public interface EditorFactory {
        PropertyEditor apply(DesignComponent component);
    }

    private final PropertyType.EditorFactory editorFactory;
    /**
     * Null when this type has no custom renderer.
     */
    private final TableCellRenderer renderer;

    PropertyType(PropertyEditor editor) {
        this(editor, null);
    }

    /**
     * Captures one editor instance and returns it whatever the component, so every property of
     * this type edits through the same object.
     */
    PropertyType(final PropertyEditor editor, TableCellRenderer renderer) {
        this(new PropertyType.EditorFactory() {
            @Override
            public PropertyEditor apply(DesignComponent component) {
                return editor;
            }
        }, renderer);
    }

    PropertyType(PropertyType.EditorFactory editorFactory) {
        this(editorFactory, null);
    }

    PropertyType(PropertyType.EditorFactory editorFactory,
                 TableCellRenderer renderer) {
        this.editorFactory = editorFactory;
        this.renderer = renderer;
    }

    /**
     * Gets the property editor corresponding to this type.
     * @param component the component to which the property belongs.
     * @return the property editor
     */
    public PropertyEditor getEditor(DesignComponent component) {
        // Depending on the factory, the result is the shared instance or a new one built for this
        // component.
        return editorFactory.apply(component);
    }

    /**
     * Gets the property value renderer for this type, or null if the renderer is not customized.
     * @return the property value renderer, or null.
     */
    public TableCellRenderer getRenderer() {
        return this.renderer;
    }
}
