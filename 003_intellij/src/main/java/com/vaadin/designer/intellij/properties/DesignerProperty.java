package com.vaadin.designer.intellij.properties;

import com.vaadin.designer.intellij.properties.editor.PropertyEditor;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.services.info.Property;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;

import java.io.Serializable;

import javax.swing.table.TableCellRenderer;

/**
 * One row of the properties table: a property of the selected component with the value it had
 * when the row was made, and the editor and renderer of its type.
 */
public class DesignerProperty {

    private final String name;
    private final String tooltipText;
    private final Property<Component, Serializable> property;
    private final PropertyType type;
    private final PropertyEditor editor;
    /**
     * Holds the value shown and edited in the table; it is not read again from the component.
     */
    private Object value;

    /**
     * Must be called inside a read operation of the component's model.
     */
    public DesignerProperty(String name, DesignComponent component, boolean disabled, String tooltipText) {
        this.name = name;
        this.tooltipText = tooltipText;
        DesignComponent parent = component.getParent();
        // The lookup also takes the parent's class name, or null when the component has no parent.
        this.property = Properties.getPropertyByName(name, component.getClassName(),
                parent == null ? null : parent.getClassName());
        this.type = PropertyTypeFactory.getType(property, disabled);
        // The editor is null for unsupported types, so callers check isSupported before using it.
        this.editor = type == PropertyType.UNSUPPORTED ? null : type.getEditor(component);
        // Read once, so later changes to the model are not shown until a new row is made.
        this.value = component.getPropertyValue(name);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return property.getDisplayName();
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public Property<Component, Serializable> getProperty() {
        return property;
    }

    public boolean isSupported() {
        return type != PropertyType.UNSUPPORTED;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public PropertyEditor getEditor() {
        return editor;
    }

    public TableCellRenderer getRenderer() {
        return type.getRenderer();
    }
}
