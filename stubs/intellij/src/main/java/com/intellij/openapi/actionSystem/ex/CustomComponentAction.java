// Stand-in for the IntelliJ Platform: an action that shows its own component in a toolbar.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
    JComponent createCustomComponent(Presentation presentation);
}
