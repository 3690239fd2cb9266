// Stand-in for the IntelliJ Platform: a popup was shown or closed.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
    private final JBPopup popup;

    public LightweightWindowEvent(JBPopup popup) {
        this.popup = popup;
    }

    public JBPopup asPopup() {
        return popup;
    }
}
