package com.vaadin.designer.client.ui.components.root;

import com.vaadin.shared.communication.ClientRpc;

/**
 * RPC from server to client design viewport.
 *
 * @see com.vaadin.designer.server.EditorViewport
 */
public interface EditorViewportClientRpc extends ClientRpc {

    /**
     * Centers the viewport to show the paper.
     */
    void centerPaper();

    /**
     * Prevents backspace navigation everywhere but edit boxes.
     */
    void preventBackspaceNavigation();

    /**
     * Cancels the current drag and drop operation.
     */
    void cancelCurrentDrag();
}
