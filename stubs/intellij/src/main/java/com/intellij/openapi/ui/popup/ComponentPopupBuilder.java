// Stand-in for the IntelliJ Platform: builds a popup around a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.popup.impl.ComponentPopup;

import javax.swing.JComponent;

public class ComponentPopupBuilder {
    private final JComponent content;
    private final JComponent preferredFocus;

    ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
        this.content = content;
        this.preferredFocus = preferredFocus;
    }

    public JBPopup createPopup() {
        return new ComponentPopup(content, preferredFocus);
    }
}
