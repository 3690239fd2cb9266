package com.vaadin.designer.client.extensions;

import com.vaadin.shared.communication.ServerRpc;

/**
 * Server RPC interface for ClientLoggingExtension.
 *
 */
public interface ClientLoggingExtensionServerRpc extends ServerRpc {

    void handleException(String exceptionAsString);
}
