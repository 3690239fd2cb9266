package com.vaadin.designer.server;

/**
 * ExternalUI implements this to refresh its content when the connection mode changes.
 */
public interface ExternalConnectionModeChangeListener extends
        com.vaadin.designer.services.external.ExternalConnectionModeChangeListener {

    /**
     * Receives notification of external connection mode change if this listener
     * has been added to {@link EditorController} with
     * {@link EditorController#addExternalConnectionModeChangeListener(ExternalConnectionModeChangeListener)}
     * .
     */
    void onConnectionModeChanged();

}
