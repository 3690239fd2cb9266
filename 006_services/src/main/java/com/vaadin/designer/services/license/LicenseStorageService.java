package com.vaadin.designer.services.license;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.SharedService;

/**
 * Interface for storing license information.<br>
 *
 */
@SharedService
public interface LicenseStorageService extends Service {

    /**
     * Return current license key as string.
     */
    String getLicenseKey();

    /**
     * If not equal to the current key, set {@code newKey} as new license key.
     *
     * @param newKey the new license key
     */
    void setLicenseKey(String newKey);
}
