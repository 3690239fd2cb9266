// Stand-in for JxBrowser: how a browser is rendered.
package com.teamdev.jxbrowser.chromium;

public enum BrowserType {
    /**
     * JxBrowser also has HEAVYWEIGHT.
     */
    LIGHTWEIGHT
}
