// Stand-in for the IntelliJ Platform: a tool window beside the editor area.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
    ContentManager getContentManager();

    JComponent getComponent();

    ToolWindowAnchor getAnchor();

    void setIcon(Icon icon);

    void setTitle(String title);

    String getTitle();

    void setStripeTitle(String title);

    String getStripeTitle();

    void setSplitMode(boolean split, Runnable runnable);

    boolean isSplitMode();

    void setAvailable(boolean available, Runnable runnable);

    boolean isAvailable();

    void show(Runnable runnable);

    void hide(Runnable runnable);

    boolean isVisible();
}
