/*
 * Calls the client makes to the server for activation, size and scroll reports, selection, and
 * delete, copy, cut and paste.
 */
package com.vaadin.designer.client.ui.components.root;

import com.vaadin.shared.Connector;
import com.vaadin.shared.annotations.Delayed;
import com.vaadin.shared.communication.ServerRpc;

public interface PaperServerRpc extends ServerRpc {
    void activate();

    /**
     * Delayed until the next regular call, sending only the latest value.
     */
    @Delayed(lastOnly = true)
    void heightChanged(int height);

    void resized();

    void saveScrollPosition(int scrollLeft, int scrollTop);

    void select(Connector id);

    void deleteSelectedComponent();

    void copySelectedComponent();

    void cutSelectedComponent();

    void pasteFromClipboard();

    @Delayed(lastOnly = true)
    void widthChanged(int width);

}
