/*
 * Registered as an IDE project component, it creates each embedded browser as a new lightweight
 * JxBrowser instance wrapped in EmbeddedJxBrowser, while its lifecycle callbacks do nothing.
 */
package com.vaadin.designer.intellij.browser;

import com.intellij.openapi.components.ProjectComponent;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;

public class EmbeddedJxBrowserFactory
        implements EmbeddedBrowserFactory, ProjectComponent {

    @Override
    public EmbeddedBrowser create(boolean canFollowLinks) {
        return new EmbeddedJxBrowser(new Browser(BrowserType.LIGHTWEIGHT),
                canFollowLinks);
    }

    @Override
    public void projectOpened() {

    }

    @Override
    public void projectClosed() {

    }

    @Override
    public void initComponent() {

    }

    @Override
    public void disposeComponent() {

    }

    @Override
    public String getComponentName() {
        // Prefixes the fully qualified class name, giving
        // com.vaadin.com.vaadin.designer.intellij.browser.EmbeddedJxBrowserFactory.
        return "com.vaadin." + getClass().getName();
    }

}
