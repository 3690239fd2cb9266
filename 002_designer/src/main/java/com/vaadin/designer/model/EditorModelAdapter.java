package com.vaadin.designer.model;

/**
 * An {@link EditorModelListener} with empty methods, for listeners that
 * handle only one of the notifications.
 */
public abstract class EditorModelAdapter implements EditorModelListener {

    /**
     * Both methods do nothing, so subclasses override only the notification they need.
     */
    @Override
    public void onModelChanged(EditorModelEvent editorChange) {
    }

    @Override
    public void onComponentSelectionChange(
            ComponentSelectionEvent selectionChanged) {
    }

}
