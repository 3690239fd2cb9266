/*
 * Checked exception for a missing license key; its message has the product info's toString
 * appended.
 */
package com.vaadin.designer.services.license;

/**
 * An exception for missing license keys.
 *
 */
class LicenseKeyNotFoundException extends Exception {

    public LicenseKeyNotFoundException(LicenseProductInfo licenseProductInfo) {
        this("License key not found", licenseProductInfo);
    }

    public LicenseKeyNotFoundException(String message, LicenseProductInfo licenseProductInfo) {
        super(message + " " + licenseProductInfo.toString());
    }

}
