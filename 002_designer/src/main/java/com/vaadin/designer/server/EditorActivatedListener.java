package com.vaadin.designer.server;

/**
 * Interface for activation event listening
 *
 *
 */
public interface EditorActivatedListener {

    /**
     * Executed when the editor is activated
     */
    public void onActivated();
}
