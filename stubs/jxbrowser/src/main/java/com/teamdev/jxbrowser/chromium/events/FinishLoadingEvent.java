// Stand-in for JxBrowser: a page was loaded.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends LoadEvent {
    public FinishLoadingEvent(Browser browser, String validatedURL, boolean mainFrame) {
        super(browser, validatedURL, mainFrame);
    }
}
