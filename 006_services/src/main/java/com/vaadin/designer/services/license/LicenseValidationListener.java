package com.vaadin.designer.services.license;

/**
 * Listener for license validation.<br>
 */
public interface LicenseValidationListener {

    /**
     * Called when license validation finishes.
     *
     * @param jobId
     *        any object that will be used to correlate the result with the corresponding job.
     * @param state
     *        the state of the license at the moment the validation finished.
     */
    void licenseValidated(Object jobId, LicenseState state);

}
