// Stand-in for the IntelliJ Platform: an action with an on/off state, shown as a toggle button or check box item.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
    /** The presentation client property holding the selected state. */
    public static final String SELECTED_PROPERTY = "selected";

    public ToggleAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public void actionPerformed(AnActionEvent e) {
        boolean state = !isSelected(e);
        setSelected(e, state);
        e.getPresentation().putClientProperty(SELECTED_PROPERTY, state);
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().putClientProperty(SELECTED_PROPERTY, isSelected(e));
    }
}
