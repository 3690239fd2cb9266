// Stand-in for the IntelliJ Platform: one tabbed window of the editor area.
package com.intellij.openapi.fileEditor.impl;

import javax.swing.JTabbedPane;

public class EditorWindow {
    private final JTabbedPane tabs;

    EditorWindow(JTabbedPane tabs) {
        this.tabs = tabs;
    }

    public JTabbedPane getTabbedPane() {
        return tabs;
    }
}
