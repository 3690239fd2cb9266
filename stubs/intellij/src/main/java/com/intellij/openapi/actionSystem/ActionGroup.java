// Stand-in for the IntelliJ Platform: an action holding child actions; a popup group shows as a submenu.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String shortName, boolean popup) {
        super(shortName);
        this.popup = popup;
    }

    public abstract AnAction[] getChildren(AnActionEvent e);

    /**
     * A popup group with no visible child is then not shown.
     */
    public boolean hideIfNoVisibleChildren() {
        return false;
    }

    public boolean isPopup() {
        return popup;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
