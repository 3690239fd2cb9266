package com.vaadin.designer.model;

/**
 * Listener that notifies when a change has happened to the
 * {@link ComponentModel} hierarchy.
 * 
 * @see EditorController
 */
public interface EditorModelListener {

    /**
     * Invoked when the model has changed.
     * 
     * @param editorChange
     */
    void onModelChanged(EditorModelEvent editorChange);

    /**
     * When selection of {@link ComponentModel} changes.
     * 
     * @param selectionChanged
     */
    void onComponentSelectionChange(ComponentSelectionEvent selectionChanged);

}
