package com.vaadin.designer.server.extensions;

import com.vaadin.designer.client.extensions.ClientLoggingExtensionServerRpc;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extension that sends the errors logged on the client (uncaught exceptions and SEVERE records
 * with a throwable) to the server log.
 */
public class ClientLoggingExtension extends AbstractExtension {

    private static final Logger LOGGER = Logger
            .getLogger(ClientLoggingExtension.class.getName());

    public ClientLoggingExtension() {
        registerRpc(new ClientLoggingExtensionServerRpc() {
            @Override
            public void handleException(String exceptionAsString) {
                // The client sends the exception as text, so it is logged as the {0} message
                // parameter and not as a Throwable.
                LOGGER.log(Level.SEVERE, "Client side exception: {0}",
                        exceptionAsString);
            }
        });
    }

    /**
     * Starts forwarding the client errors of the given UI.
     */
    public void log(UI ui) {
        // The RPC registered in the constructor is used for the client of the UI this extension
        // extends.
        extend(ui);
    }
}
