// Stand-in for the IntelliJ Platform: opens a URL in the system's browser.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BrowserUtil {
    private static final Logger LOG = Logger.getLogger(BrowserUtil.class.getName());

    private BrowserUtil() {
    }

    public static void browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                LOG.warning("No system browser to open " + url);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot open " + url, e);
        }
    }
}
