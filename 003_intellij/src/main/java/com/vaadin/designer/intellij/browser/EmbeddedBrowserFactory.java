package com.vaadin.designer.intellij.browser;

/**
 * Factory interface that allows instantiating a specific implementation of
 * {@link EmbeddedBrowser}.
 */
public interface EmbeddedBrowserFactory {

    /**
     * Create a {@link EmbeddedBrowser} instance.
     *
     * @param canFollowLinks
     *            flag indicating whether clicked links are opened in the
     *            system browser
     * @return embedded browser instance
     */
    EmbeddedBrowser create(boolean canFollowLinks);
}
