package com.vaadin.designer.services.external;

/**
 * A listener for external connection mode changes.
 */
public interface ExternalConnectionModeChangeListener {
    /**
     * Fired when connections are allowed or prohibited for external sources.
     */
    public void onConnectionModeChanged();
}
