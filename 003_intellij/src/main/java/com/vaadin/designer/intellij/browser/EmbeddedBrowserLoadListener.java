/*
 * Contract through which an embedded browser reports main-frame load start, completion and
 * failure.
 */
package com.vaadin.designer.intellij.browser;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;

/**
 * Listener for browser load events.
 */
public interface EmbeddedBrowserLoadListener {

    void onStart();

    void onLoad();

    void onFail(FailLoadingEvent failLoadingEvent);

}
