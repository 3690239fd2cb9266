package com.vaadin.designer.services.license;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.SharedService;

/**
 * Interface for validating a product license.<br>
 */
@SharedService
public interface LicenseValidationService extends Service {

    /**
     * Validate the current license.
     */
    void validateLicense();

    /**
     * Validate the current license.
     *
     * <p>
     * Any object provided as job ID will be returned by
     * {@link LicenseValidationListener#licenseValidated(Object, LicenseState)} when the validation finishes.
     * </p>
     *
     * @param jobId
     *        the identifier of the validation job.
     */
    void validateLicense(Object jobId);

    /**
     * Return the known state of the license.
     */
    LicenseState getState();

    /**
     * Add a {@link LicenseValidationListener}.
     */
    void addLicenseValidationListener(LicenseValidationListener listener);

    /**
     * Removes a {@link LicenseValidationListener}.
     */
    void removeLicenseValidationListener(LicenseValidationListener listener);
}
