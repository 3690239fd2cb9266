package com.vaadin.designer.eclipse;

/**
 * Generic listener for EditorApplicationServer state changes.
 */
public interface ServerListener {

    /**
     * Called when server has been started.
     */
    public void serverStarted();

    /**
     * Called when the host has changed.
     */
    public void hostChanged();

}
