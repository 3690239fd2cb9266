package com.vaadin.designer.server;

import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorProperties;

/**
 * EditorPropertyUndoableOperation stores editor property state before and after
 * value changes.
 *
 */
class EditorPropertyUndoableOperation extends AbstractUndoableOperation {

    protected final EditorController controller;
    private final EditorProperties.EditorProperty property;
    private final Object oldValue;
    private final Object newValue;

    /**
     * Creates UndoableOperation for modification of given editor property
     * values.
     *
     * @param controller
     *            the editor controller holding the properties
     * @param property
     *            the property that was changed
     * @param oldValue
     *            the property's old value
     * @param newValue
     *            the property's new value
     */
    public EditorPropertyUndoableOperation(EditorController controller,
            final EditorProperties.EditorProperty property, Object oldValue,
            Object newValue) {
        this.controller = controller;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        // The label is built from the property's toString, for example "change Editor." followed
        // by that text.
        setLabel(new StringBuilder().append("change Editor.")
                .append(property.toString()).toString());
    }

    @Override
    public void executeRedo() {
        // Both redo and undo write the stored value directly, with no check against the current
        // value.
        controller.getProperties().setProperty(property, newValue, null);
    }

    @Override
    public void executeUndo() {
        controller.getProperties().setProperty(property, oldValue, null);
    }

}
