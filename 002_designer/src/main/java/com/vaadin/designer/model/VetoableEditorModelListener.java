package com.vaadin.designer.model;

/**
 * Interface that allows a class to be registered as vetoablechange when doing
 * modifications in {@link EditorController}.
 * 
 *
 */
public interface VetoableEditorModelListener {
    /**
     * Notifier for performed change in model. This can be vetoed by throwing
     * EditorModelVetoException.
     */
    public void vetoableChange(EditorModelEvent event)
            throws EditorModelVetoException;
}
