package com.vaadin.designer.intellij.browser;

import java.awt.Component;

/**
 * Adapter class for integrating an embedded browser into the IDEA plugin.
 */
public interface EmbeddedBrowser {

    /**
     * Loads the given url in the browser.
     *
     * @param url
     *            the url to be loaded
     */
    void load(String url);

    /**
     * Returns the UI component of the embedded browser that can be displayed in
     * the IDEA UI.
     * 
     * @return the browser view component
     */
    Component getUIComponent();

    /**
     * Disposes the browser and all its UI components. After disposing, the
     * object can't be used anymore.
     */
    void dispose();

    /**
     * Listeners are notified only for main-frame events whose URL is not about:blank; adding the
     * same listener twice has no effect.
     */
    void addLoadListener(EmbeddedBrowserLoadListener loadListener);

    /**
     * Removing a listener that was never added does nothing.
     */
    void removeLoadListener(EmbeddedBrowserLoadListener loadListener);
}
