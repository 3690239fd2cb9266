/*
 * Server-to-client call asking the UI to reload its current theme stylesheet.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.shared.communication.ClientRpc;

public interface EditorUIRpc extends ClientRpc {

    public void refreshTheme();
}
