// Stand-in for JxBrowser: a step of loading a page in a frame.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

public class LoadEvent extends EventObject {
    private final String validatedURL;
    private final boolean mainFrame;

    public LoadEvent(Browser browser, String validatedURL, boolean mainFrame) {
        super(browser);
        this.validatedURL = validatedURL;
        this.mainFrame = mainFrame;
    }

    public String getValidatedURL() {
        return validatedURL;
    }

    public boolean isMainFrame() {
        return mainFrame;
    }
}
