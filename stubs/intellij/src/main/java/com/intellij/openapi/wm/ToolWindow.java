// Stand-in for the IntelliJ Platform: a tool window beside the editor area.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
    ContentManager getContentManager();

    JComponent getComponent();

    void setIcon(Icon icon);

    void setTitle(String title);

    void setStripeTitle(String title);

    void setSplitMode(boolean split, Runnable runnable);

    void setAvailable(boolean available, Runnable runnable);

    void show(Runnable runnable);

    boolean isVisible();
}
