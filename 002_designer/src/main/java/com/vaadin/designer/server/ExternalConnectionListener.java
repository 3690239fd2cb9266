/*
 * Adds a callback for changes in the count of external connections.
 */
package com.vaadin.designer.server;

public interface ExternalConnectionListener extends
        com.vaadin.designer.services.external.ExternalConnectionListener {

    void onConnectionCountChanged();

}
