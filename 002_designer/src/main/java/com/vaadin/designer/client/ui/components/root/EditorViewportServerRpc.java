package com.vaadin.designer.client.ui.components.root;

import com.vaadin.shared.communication.ServerRpc;

/**
 * RPC from client design viewport to server.
 *
 * @see com.vaadin.designer.server.EditorViewport
 */
public interface EditorViewportServerRpc extends ServerRpc {

    /**
     * Indicate that a background of the viewport was clicked.
     */
    void click();
}
