// Stand-in for the IntelliJ Platform: "opens" a URL in the system's browser by logging it; this IDE stand-in starts no browser.
package com.intellij.ide;

import java.util.logging.Logger;

public final class BrowserUtil {
    private static final Logger LOG = Logger.getLogger(BrowserUtil.class.getName());

    public static void browse(String url) {
        LOG.info("Open in the system browser: " + url);
    }
}
