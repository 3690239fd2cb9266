package com.vaadin.designer.services.external;

/**
 * A listener for connection count related events.
 */
public interface ExternalConnectionListener {
    /**
     * Fired when the external connection count is updated.
     */
    public void onConnectionCountChanged();
}
