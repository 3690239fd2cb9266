/*
 * Wraps a JxBrowser Chromium instance behind the EmbeddedBrowser interface and relays its
 * main-frame load events to registered listeners. A static initializer runs once, when the class
 * is first initialized, and routes the library's three loggers into the IDE log while demoting
 * INFO messages to FINE. The constructor installs a load handler that keeps clicked links out of
 * the embedded view, optionally opening them in the system browser. It then reads the user agent
 * via JavaScript and wraps the browser in a Swing view. Listener registration is synchronized on
 * the list, and events are dispatched over a copy, so a listener may unregister during a callback.
 */
package com.vaadin.designer.intellij.browser;

import com.intellij.ide.BrowserUtil;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.vaadin.designer.intellij.log.IdeaLogRedirector;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Implementation of {@link EmbeddedBrowser} using the JxBrowser library.
 */
public class EmbeddedJxBrowser implements EmbeddedBrowser {

    static {
        initLoggers();
    }

    private static void initLoggers() {
        // One handler instance is shared by all three loggers configured below.
        Handler logHandler = new IdeaLogRedirector("com.vaadin.designer.jxbrowser") {
            // Downgrade INFO-level records to FINE
            @Override
            public void publish(LogRecord record) {
                int levelInt = record.getLevel().intValue();
                // Covers INFO (800) up to but excluding WARNING (900): an INFO record is published
                // as FINE, while WARNING and SEVERE pass through at their own level.
                if (levelInt >= Level.INFO.intValue() && levelInt < Level.WARNING.intValue() ) {
                    record.setLevel(Level.FINE);
                }
                super.publish(record);
            }
        };

        initLogger(LoggerProvider.getChromiumProcessLogger(), logHandler);
        initLogger(LoggerProvider.getIPCLogger(), logHandler);
        initLogger(LoggerProvider.getBrowserLogger(), logHandler);
    }

    private static void initLogger(Logger logger, Handler logHandler) {
        // Every existing handler is removed before the redirector is attached, so records reach
        // only the IDE log; Level.ALL keeps the logger itself from dropping any record.
        for (Handler handler : logger.getHandlers()) {
            // should be silent; only output to IdeaLogRedirector
            logger.removeHandler(handler);
        }
        logger.addHandler(logHandler);
        logger.setLevel(Level.ALL);
    }

    /**
     * Main-frame events whose validated URL equals this value are not forwarded to listeners.
     */
    private static final String BLANK_URL = "about:blank";

    private final Browser browser;
    private final BrowserView browserView;

    /**
     * Every access below synchronizes on this list, and add rejects duplicates.
     */
    private final List<EmbeddedBrowserLoadListener> loadListeners = new ArrayList<EmbeddedBrowserLoadListener>();

    /**
     * Creates a JxBrowser-based embedded browser.
     *
     * @param browser
     *            the {@link com.teamdev.jxbrowser.chromium.Browser Browser}
     *            instance to use
     * @param canFollowLinks
     *            flag indicating whether clicked links are opened in the
     *            system browser
     */
    public EmbeddedJxBrowser(final Browser browser,
            final boolean canFollowLinks) {
        this.browser = browser;
        // Decides for each navigation whether the embedded browser may proceed with it.
        this.browser.setLoadHandler(new LoadHandler() {
            @Override
            public boolean onLoad(LoadParams loadParams) {
                // Only link clicks are intercepted, and other load types return false and proceed
                // in place. When canFollowLinks is false, a click is simply swallowed.
                if (loadParams.getType() == LoadParams.LoadType.LinkClicked) {
                    if (canFollowLinks) {
                        BrowserUtil.browse(loadParams.getURL());
                    }
                    // Returning true cancels the navigation in the embedded
                    // browser.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCertificateError(
                    CertificateErrorParams certificateErrorParams) {
                // Returning true does not accept the certificate error.
                return true;
            }
        });

        // Bridges JxBrowser frame events to the EmbeddedBrowserLoadListener list.
        this.browser.addLoadListener(new BrowserLoadListener());

        // Reads the user agent string from the page context and stores it through
        // DesignerPluginUtil.
        JSValue userAgent = browser.executeJavaScriptAndReturnValue(
                "window.navigator.userAgent;");
        DesignerPluginUtil
                .setBrowserUserAgent(userAgent.getStringValue());

        // The view is created after the handlers are installed, and getUIComponent returns this
        // same instance every time.
        browserView = new BrowserView(browser);
    }

    /* Browser commands */

    @Override
    public void load(String url) {
        // Load progress is reported later through BrowserLoadListener, not by this call.
        browser.loadURL(url);
    }

    @Override
    public Component getUIComponent() {
        return browserView;
    }

    @Override
    public void dispose() {
        // Clearing first means any load event fired while the browser shuts down reaches no
        // listener.
        removeListeners();
        browser.dispose();
    }

    /* Load listeners */

    @Override
    public void addLoadListener(EmbeddedBrowserLoadListener loadListener) {
        synchronized (loadListeners) {
            // Registering the same listener twice keeps one entry, so it is notified once per
            // event.
            if (!loadListeners.contains(loadListener)) {
                loadListeners.add(loadListener);
            }
        }
    }

    @Override
    public void removeLoadListener(EmbeddedBrowserLoadListener loadListener) {
        synchronized (loadListeners) {
            // Removing a listener that was never registered leaves the list unchanged.
            loadListeners.remove(loadListener);
        }
    }

    /**
     * Copies under the lock so callers iterate without holding it and are unaffected by later
     * additions or removals.
     */
    private EmbeddedBrowserLoadListener[] getListeners() {
        synchronized (loadListeners) {
            return loadListeners.toArray(new EmbeddedBrowserLoadListener[loadListeners.size()]);
        }
    }

    private void removeListeners() {
        synchronized (loadListeners) {
            loadListeners.clear();
        }
    }

    /* Internal load listener implementation */

    private class BrowserLoadListener extends LoadAdapter {

        @Override
        public void onFinishLoadingFrame(FinishLoadingEvent e) {
            // Only the top-level document counts and about:blank is ignored, so an iframe
            // finishing or a blank page produces no onLoad.
            if (e.isMainFrame() && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener l : getListeners()) {
                    l.onLoad();
                }
            }
        }

        @Override
        public void onStartLoadingFrame(StartLoadingEvent e) {
            // Same main-frame and about:blank filter as on finish, here mapped to onStart.
            if (e.isMainFrame() && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener l : getListeners()) {
                    l.onStart();
                }
            }
        }

        @Override
        public void onFailLoadingFrame(FailLoadingEvent e) {
            // The original JxBrowser event is passed through so listeners can inspect the failure.
            if (e.isMainFrame() && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener l : getListeners()) {
                    l.onFail(e);
                }
            }
        }
    }

}
