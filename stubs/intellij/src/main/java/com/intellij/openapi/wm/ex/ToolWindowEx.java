// Stand-in for the IntelliJ Platform: a tool window with actions in its title bar and gear menu.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindow;

public interface ToolWindowEx extends ToolWindow {
    void setTitleActions(AnAction... actions);

    void setAdditionalGearActions(ActionGroup additionalGearActions);
}
