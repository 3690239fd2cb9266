// Stand-in for JxBrowser: a value a script returned.
package com.teamdev.jxbrowser.chromium;

public class JSValue {
    private final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    /** The string, or null when the value is not one. */
    public String getStringValue() {
        return value instanceof String ? (String) value : null;
    }
}
