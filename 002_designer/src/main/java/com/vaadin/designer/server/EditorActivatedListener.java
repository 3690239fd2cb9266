package com.vaadin.designer.server;

/**
 * Interface for activation event listening
 *
 *
 */
public interface EditorActivatedListener extends
        com.vaadin.designer.services.viewport.EditorActivatedListener {

    /**
     * Executed when the editor is activated
     */
    public void onActivated();
}
