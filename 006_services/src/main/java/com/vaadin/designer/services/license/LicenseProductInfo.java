/*
 * Immutable holder of product name, version and analytics payload. It is passed from the
 * validation service to the validator, feeds the server's user agent string, and provides the text
 * of exception messages.
 */
package com.vaadin.designer.services.license;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A POJO providing analytics, product name and version.
 *
 */
class LicenseProductInfo {
    private final String productName;
    private final String productVersion;
    /**
     * Payload from the analytics service; when it is empty, the user agent sent to the server
     * leaves it out.
     */
    private final String analytics;

    public LicenseProductInfo(String productName, String productVersion, String analytics) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.analytics = analytics;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getAnalytics() {
        return analytics;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("Product name", getProductName())
                .append("Product version", getProductVersion())
                .append("Analytics", getAnalytics())
                .toString();
    }
}
