/*
 * Client-to-server calls from the info bar that align the active component by an int code or
 * switch its horizontal or vertical expansion on and off.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.shared.communication.ServerRpc;

public interface InfoBarExtensionServerRpc extends ServerRpc {
    public void alignActiveComponent(int alignment);

    public void expandActiveComponentHorizontally();

    public void expandActiveComponentVertically();

    public void unexpandActiveComponentHorizontally();

    public void unexpandActiveComponentVertically();
}
