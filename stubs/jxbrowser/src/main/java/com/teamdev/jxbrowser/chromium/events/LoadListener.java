// Stand-in for JxBrowser: hears the steps of loading pages.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * JxBrowser's listener has further callbacks, such as the document-loaded ones.
 */
public interface LoadListener extends EventListener {
    void onStartLoadingFrame(StartLoadingEvent event);

    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);
}
