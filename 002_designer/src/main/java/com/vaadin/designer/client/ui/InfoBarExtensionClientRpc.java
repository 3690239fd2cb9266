/*
 * Server-to-client call that makes the info bar recompute its position.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.shared.communication.ClientRpc;

public interface InfoBarExtensionClientRpc extends ClientRpc {
    public void updatePosition();
}
