package com.vaadin.designer.server;

/**
 * Listener for server start and host change events.
 */
public interface ServerListener {

    void hostChanged();

    /**
     * Called on the first start and after each external connector toggle.
     */
    void serverStarted();

}
