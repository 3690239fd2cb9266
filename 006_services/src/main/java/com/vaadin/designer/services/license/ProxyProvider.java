package com.vaadin.designer.services.license;

import java.net.URI;

/**
 * Provide proxy information, if needed.
 *
 */
public interface ProxyProvider {

    /**
     * Provide proxy information for the given URI, if needed.
     *
     * @param uri
     *        the URI.
     * @return proxy information for the given URI or {@code null} if no proxy information is available.
     */
    ProxyInfo getProxyInfoFor(URI uri);

}
