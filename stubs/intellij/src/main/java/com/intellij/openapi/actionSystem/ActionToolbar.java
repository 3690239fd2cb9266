// Stand-in for the IntelliJ Platform: a toolbar showing the actions of a group.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
    JComponent getComponent();

    /**
     * Calls update() of every action and shows the result.
     */
    void updateActionsImmediately();
}
