// Stand-in for the IntelliJ Platform: the tool windows of a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;

public abstract class ToolWindowManager {

    public static ToolWindowManager getInstance(Project project) {
        return ToolWindowManagerImpl.getImpl(project);
    }

    /**
     * Registers a tool window, unregistered again when {@code parentDisposable} is disposed.
     */
    public abstract ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                                  Disposable parentDisposable, boolean canWorkInDumbMode);

    public abstract void unregisterToolWindow(String id);

    public abstract ToolWindow getToolWindow(String id);
}
