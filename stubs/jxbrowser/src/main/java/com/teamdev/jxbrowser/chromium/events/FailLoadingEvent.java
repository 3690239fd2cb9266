// Stand-in for JxBrowser: a page could not be loaded.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FailLoadingEvent extends LoadEvent {
    /**
     * JxBrowser's event also offers getErrorDescription and getErrorCode; this stub offers
     * neither.
     */
    private final String errorDescription;

    public FailLoadingEvent(Browser browser, String validatedURL, boolean mainFrame, String errorDescription) {
        super(browser, validatedURL, mainFrame);
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return "FailLoadingEvent[" + getValidatedURL() + ": " + errorDescription + "]";
    }
}
