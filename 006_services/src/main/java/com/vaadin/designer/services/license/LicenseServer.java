package com.vaadin.designer.services.license;

import java.io.IOException;

/**
 * A license server<br/>
 */
interface LicenseServer {

    /**
     * Queries license server and retrieves info.<br/>
     *
     * @param productKey
     *            token to identify the product
     * @param timeoutMs
     *            connection/read timeout to set on the http connection
     * @param userAgent
     *            a free form user agent string
     * @return the license valadation info as json response
     */
    String queryServer(String productKey, int timeoutMs, String userAgent, ProxyProvider proxyProvider)
            throws IOException;

}
