package com.vaadin.designer.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * What the embedded browser of this Eclipse is. It is found out once, by creating a browser on
 * the UI thread.
 */
public final class BrowserUtil {

    /** Not found out yet (only the UI thread can). */
    public static final int STATUS_UNKNOWN = 0;
    /** A browser backend is available. */
    public static final int STATUS_AVAILABLE = 1;
    /** No browser backend could be created. */
    public static final int STATUS_NO_BACKEND = 2;

    private static final String IE = "ie";

    /**
     * Once it leaves STATUS_UNKNOWN it is never reset; every access goes through the synchronized
     * methods.
     */
    private static int status = STATUS_UNKNOWN;
    private static String browserType;

    private BrowserUtil() {
    }

    /**
     * @return {@code true} if a browser backend is available that the editor supports (any but
     *         Internet Explorer); off the UI thread, before the browser was found out,
     *         {@code false}
     */
    public static synchronized boolean isBrowserSupported() {
        probe();
        // An Internet Explorer backend counts as unsupported.
        return status == STATUS_AVAILABLE && !IE.equals(browserType);
    }

    /**
     * @return one of {@link #STATUS_UNKNOWN}, {@link #STATUS_AVAILABLE} and
     *         {@link #STATUS_NO_BACKEND}
     */
    public static synchronized int getBrowserStatus() {
        probe();
        return status;
    }

    /**
     * @return {@code true} if the browser backend is Internet Explorer
     */
    public static synchronized boolean isIE() {
        probe();
        return IE.equals(browserType);
    }

    /**
     * @return the browser backend's type (such as "webkit" or "edge"), "none" without one, or
     *         "unknown" before it was found out
     */
    public static synchronized String getBrowserDescription() {
        probe();
        switch (status) {
        case STATUS_AVAILABLE:
            return browserType;
        case STATUS_NO_BACKEND:
            return "none";
        default:
            return "unknown";
        }
    }

    private static void probe() {
        if (status != STATUS_UNKNOWN) {
            return;
        }
        // Off the UI thread there is no current display; the status then stays unknown and the
        // next call tries again.
        Display display = Display.getCurrent();
        if (display == null) {
            return;
        }
        // A throwaway shell only to host the test browser; disposing it in finally disposes the
        // browser too.
        Shell shell = new Shell(display);
        try {
            Browser browser = new Browser(shell, SWT.NONE);
            browserType = browser.getBrowserType();
            status = STATUS_AVAILABLE;
        } catch (SWTError e) {
            // Recorded, so a failed backend is not tried again.
            status = STATUS_NO_BACKEND;
        } finally {
            shell.dispose();
        }
    }
}
