package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.designer.intellij.properties.DesignerProperty;

import javax.swing.JComponent;

/**
 * A property editor for {@link DesignerProperty} that returns a {@link JComponent} which will be used when a
 * property cell is editing.
 */
public abstract class PropertyEditor {

    /**
     * Holds one listener; a later setListener replaces the earlier one.
     */
    private PropertyEditorListener listener;

    public abstract JComponent getComponent(DesignerProperty property);

    /**
     * @return the value as entered by the user
     */
    public abstract Object getValue();

    public void setListener(PropertyEditorListener listener) {
        this.listener = listener;
    }

    /**
     * Should be called when editing is done, e.g. when the user presses Enter.
     */
    protected void fireEditingDone() {
        // Without a listener, editing-done events are dropped.
        if (listener != null) {
            listener.editingDone(this);
        }
    }

    /**
     * Can be called when editing is finished/cancelled to reset the property editor.
     */
    public void reset() {
    }
}
