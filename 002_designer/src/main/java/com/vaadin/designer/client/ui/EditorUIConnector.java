/*
 * Client UI connector that swaps the theme stylesheet in place. A theme state change or a server
 * refreshTheme call appends a new link whose URL carries a fresh ts value. Only after that
 * stylesheet loads, in a deferred command, are stale links removed, the responsive range caches
 * cleared and the theme activated, so the page is never left unstyled.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.LinkElement;
import com.google.gwt.dom.client.NodeList;
import com.vaadin.client.ResourceLoader;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.ui.ui.UIConnector;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.shared.Version;
import com.vaadin.shared.ui.Connect;

import java.util.Objects;
import java.util.logging.Logger;

@Connect(AbstractDesignerUI.class)
@SuppressWarnings("serial")
public class EditorUIConnector extends UIConnector {

    private static final Logger LOGGER = Logger
            .getLogger(EditorUIConnector.class.getName());

    /**
     * Returns the text after the first "ts=" up to the next "&" or the end, so
     * "...styles.css?v=V&ts=123" yields "123". Callers check for "ts=" first, since indexOf would
     * otherwise return -1.
     */
    private static native String extractTimestamp(String url) /*-{
        var start = url.indexOf("ts=");
        start += 3;
        var end = url.indexOf("&", start);
        if (end == -1) {
            end = url.length;
        }
        var value = url.substring(start, end);
        return value;
    }-*/;

    /**
     * Keeps only the newest stylesheet link for the current theme and removes the older ones. When
     * the theme changed, it also removes every link for the previous theme.
     */
    private void cleanOldLinks() {
        NodeList<Element> links = Document.get().getHead()
                .getElementsByTagName("link");

        long latestTimestamp = -1;
        String hrefToKeep = null;

        // activateTheme runs after this method, so getActiveTheme still names the theme being
        // replaced.
        String oldTheme = getActiveTheme();
        String theme = getCurrentTheme();
        String oldThemeUrl = Objects.equals(oldTheme, theme) ? null
                : getThemeUrl(oldTheme);
        String themeUrl = getThemeUrl(theme);
        for (int i = 0; i < links.getLength(); i++) {
            LinkElement le = links.getItem(i).cast();
            if ("stylesheet".equals(le.getRel())) {

                String href = le.getHref();
                if (href != null) {
                    if (href.startsWith(themeUrl)) {
                        String tsValue = extractTimestamp(href);
                        // A link without ts (the one the page was loaded with) counts as the
                        // oldest.
                        long timestamp = href.contains("ts=") ? Long.parseLong(tsValue) : 0;
                        // Strictly greater keeps the first of equal timestamps. Because
                        // latestTimestamp starts at -1, a lone link without ts (timestamp 0) is
                        // still kept. With timestamps 0, 500 and 900, only the 900 link survives.
                        if (timestamp > latestTimestamp) {
                            latestTimestamp = timestamp;
                            hrefToKeep = href;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < links.getLength(); i++) {
            LinkElement le = links.getItem(i).cast();
            if ("stylesheet".equals(le.getRel())) {
                String href = le.getHref();
                if (href != null) {
                    if (!href.equals(hrefToKeep)) {
                        if (href.startsWith(themeUrl)) {
                            le.removeFromParent();
                        } else if (oldThemeUrl != null
                                && href.startsWith(oldThemeUrl)) {
                            le.removeFromParent();
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // Reloads the current theme unconditionally, unlike onThemeChange.
        registerRpc(EditorUIRpc.class, new EditorUIRpc() {

            @Override
            public void refreshTheme() {
                replaceTheme();
            }
        });
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void replaceTheme(String oldTheme, String newTheme,
            String oldThemeUrl, String newThemeUrl) {
    }

    /**
     * Runs when the state's theme changes and loads only a theme that differs from the active one.
     */
    @OnStateChange("theme")
    void onThemeChange() {
        final String oldTheme = getActiveTheme();
        final String newTheme = getCurrentTheme();
        if (!Objects.equals(oldTheme, newTheme)) {
            LOGGER.info(
                    "Changing theme from " + oldTheme + " to " + newTheme);
            setTheme(newTheme);
        }
    }

    private void replaceTheme() {
        String currentTheme = getCurrentTheme();
        LOGGER.info("Update theme " + currentTheme);
        setTheme(currentTheme);
    }

    private void setTheme(String themeName) {
        // The current time as ts makes each URL unique, which bypasses the browser cache and lets
        // cleanOldLinks pick the newest link. The URL still starts with getThemeUrl's prefix.
        String themeUrl = getThemeUrl(themeName)
                + "&ts=" + System.currentTimeMillis();
        loadTheme(themeName, themeUrl);
    }

    private void loadTheme(final String newTheme, final String newThemeUrl) {
        LinkElement newThemeLinkElement = Document.get().createLinkElement();

        newThemeLinkElement.setRel("stylesheet");
        newThemeLinkElement.setType("text/css");
        newThemeLinkElement.setHref(newThemeUrl);
        // Nothing is removed until the new sheet loads; on error only a warning is logged and the
        // previous styles remain.
        ResourceLoader.addOnloadHandler(newThemeLinkElement,
                new ResourceLoader.ResourceLoadListener() {

                    @Override
                    public void onLoad(ResourceLoader.ResourceLoadEvent event) {
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                            @Override
                            public void execute() {
                                LOGGER.info("Loading of " + newTheme + " from "
                                        + newThemeUrl + " completed");
                                // Old links go first, then the responsive range caches are dropped
                                // so they are rebuilt from the new rules, and activateTheme runs
                                // last.
                                cleanOldLinks();
                                cleanResponsiveConnectorCache();
                                activateTheme(newTheme);
                            }
                        });
                    }

                    @Override
                    public void onError(ResourceLoader.ResourceLoadEvent event) {
                        LOGGER.warning(
                                "Could not load theme from " + newThemeUrl);
                    }
                }, null);
        Document.get().getHead().appendChild(newThemeLinkElement);

    }

    /**
     * Drops the range rules the ResponsiveConnectors cache (common to all of them) so they are
     * rebuilt for the new stylesheet.
     */
    private native void cleanResponsiveConnectorCache() /*-{
                                                        @com.vaadin.client.extensions.ResponsiveConnector::widthRangeCache = null;
                                                        @com.vaadin.client.extensions.ResponsiveConnector::heightRangeCache = null;
                                                        }-*/;

    private String getCurrentTheme() {
        return getState().theme;
    }

    private String getThemeUrl(String theme) {
        String themeUrl = getConnection()
                .translateVaadinUri("vaadin://themes/" + theme + "/styles.css");
        themeUrl += "?v=" + Version.getFullVersion();
        return themeUrl;
    }
}
