// Stand-in for JxBrowser: the loggers the browser writes to.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public final class LoggerProvider {
    public static Logger getChromiumProcessLogger() {
        return Logger.getLogger("com.teamdev.jxbrowser.chromium.process");
    }

    public static Logger getIPCLogger() {
        return Logger.getLogger("com.teamdev.jxbrowser.chromium.ipc");
    }

    public static Logger getBrowserLogger() {
        return Logger.getLogger("com.teamdev.jxbrowser.chromium.browser");
    }
}
