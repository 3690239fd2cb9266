// Stand-in for JxBrowser: loading a page started.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends LoadEvent {
    public StartLoadingEvent(Browser browser, String validatedURL, boolean mainFrame) {
        super(browser, validatedURL, mainFrame);
    }
}
