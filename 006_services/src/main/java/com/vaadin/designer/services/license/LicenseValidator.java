package com.vaadin.designer.services.license;

/**
 * Validator checking license from a json response.<br>
 */
interface LicenseValidator {

    /**
     * Gets the developer license key. The key might not be a product license that authorizes for use, it might just
     * contain developer information.
     *
     * @param productInfo
     *        POJO providing analytics, product name and version
     * @return a fresh license key
     */
    String getDeveloperLicenseKey(LicenseProductInfo productInfo) throws LicenseKeyNotFoundException;

    /**
     * Validates a product against an actual license key
     * 
     * @param licenseKey
     *        the licence key
     * @param licenseProductInfo
     *        POJO providing analytics, product name and product version
     * @return the product validation state.
     */
    LicenseState validateProduct(String licenseKey, LicenseProductInfo licenseProductInfo,
            ProxyProvider proxyProvider) throws UnreachableLicenseServerException;

}
