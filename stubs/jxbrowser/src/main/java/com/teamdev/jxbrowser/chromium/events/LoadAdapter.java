// Stand-in for JxBrowser: a load listener that ignores what it does not override.
package com.teamdev.jxbrowser.chromium.events;

public abstract class LoadAdapter implements LoadListener {
    @Override
    public void onStartLoadingFrame(StartLoadingEvent event) {
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
    }
}
