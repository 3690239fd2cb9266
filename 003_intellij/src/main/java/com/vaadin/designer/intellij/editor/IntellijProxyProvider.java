package com.vaadin.designer.intellij.editor;

import com.vaadin.designer.services.license.ProxyInfo;
import com.vaadin.designer.services.license.ProxyProvider;

import java.net.URI;

/**
 * Supplies no proxy for any URI, because getProxyInfoFor answers null whatever it is asked.
 */
public class IntellijProxyProvider implements ProxyProvider {
    @Override
    public ProxyInfo getProxyInfoFor(URI uri) {
        // No proxy information is provided
        return null;
    }
}
