// Stand-in for JxBrowser: a navigation about to happen.
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
    public enum LoadType {
        Typed, LinkClicked
    }

    private final String url;
    private final LoadType type;

    public LoadParams(String url, LoadType type) {
        this.url = url;
        this.type = type;
    }

    public String getURL() {
        return url;
    }

    public LoadType getType() {
        return type;
    }
}
