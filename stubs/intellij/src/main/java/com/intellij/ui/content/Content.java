// Stand-in for the IntelliJ Platform: one tab of a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    private final JComponent component;
    private final String displayName;
    private final boolean lockable;
    private boolean closeable = true;

    Content(JComponent component, String displayName, boolean lockable) {
        this.component = component;
        this.displayName = displayName;
        this.lockable = lockable;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isLockable() {
        return lockable;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }
}
