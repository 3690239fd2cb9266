/*
 * Immutable holder for a product's name, version and title.
 */
package com.vaadin.tools;

public class CvalCheckProduct {
    /**
     * All three fields are set once in the constructor and exposed only through getters.
     */
    private final String productName;
    private final String productVersion;
    private final String productTitle;

    public CvalCheckProduct(String productName, String productVersion,
            String productTitle) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.productTitle = productTitle;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductTitle() {
        return productTitle;
    }
}
