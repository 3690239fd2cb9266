// Stand-in for the IntelliJ Platform: what a tool window shows.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    private final JComponent component;

    Content(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setCloseable(boolean closeable) {
    }
}
