package com.vaadin.designer.services.license;

class UnreachableLicenseServerException extends Exception {

    /**
     * C'tor
     *
     * @param productName
     *        the product that cannot be validated
     * @param exception
     *        information on the exception originally thrown.
     */
    public UnreachableLicenseServerException(String productName, Exception exception) {
        // The message is only the product name. The cause holds the IOException.
        super(productName, exception);
    }

}
