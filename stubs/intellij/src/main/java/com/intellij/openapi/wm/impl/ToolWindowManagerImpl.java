// Stand-in for the IntelliJ Platform: a project's window layout: the editor area in the middle and the visible tool windows on the right, where the plug-in puts them.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ToolWindowManagerImpl extends ToolWindowManager {
    private static final Map<Project, ToolWindowManagerImpl> INSTANCES = new WeakHashMap<>();
    private static final int SIDE_SIZE = 300;

    private final Project project;
    private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();
    private final JPanel component = new JPanel(new BorderLayout());

    private ToolWindowManagerImpl(Project project) {
        this.project = project;
        component.add(FileEditorManagerImpl.getImpl(project).getComponent(), BorderLayout.CENTER);
    }

    public static synchronized ToolWindowManagerImpl getImpl(Project project) {
        return INSTANCES.computeIfAbsent(project, ToolWindowManagerImpl::new);
    }

    /**
     * The project's window content: editor area and tool windows.
     */
    public JComponent getComponent() {
        return component;
    }

    @Override
    public ToolWindow registerToolWindow(final String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                         Disposable parentDisposable, boolean canWorkInDumbMode) {
        if (toolWindows.containsKey(id)) {
            throw new IllegalArgumentException("A tool window is already registered under " + id);
        }
        // Anchor, canCloseContent and canWorkInDumbMode are ignored here; the platform honours the
        // anchor and hides windows that are not dumb-aware while indexing.
        ToolWindowImpl toolWindow = new ToolWindowImpl(this, id);
        toolWindows.put(id, toolWindow);
        if (parentDisposable != null) {
            Disposer.register(parentDisposable, new Disposable() {
                @Override
                public void dispose() {
                    unregisterToolWindow(id);
                }
            });
        }
        return toolWindow;
    }

    @Override
    public void unregisterToolWindow(String id) {
        if (toolWindows.remove(id) != null) {
            layoutToolWindows();
        }
    }

    @Override
    public ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    void layoutToolWindows() {
        JComponent editorArea = FileEditorManagerImpl.getImpl(project).getComponent();
        component.removeAll();
        component.add(editorArea, BorderLayout.CENTER);
        JPanel side = new JPanel(new GridLayout(0, 1));
        for (ToolWindowImpl toolWindow : toolWindows.values()) {
            if (toolWindow.isVisible()) {
                side.add(toolWindow.getComponent());
            }
        }
        if (side.getComponentCount() > 0) {
            side.setPreferredSize(new Dimension(SIDE_SIZE, 0));
            component.add(side, BorderLayout.EAST);
        }
        component.revalidate();
        component.repaint();
    }
}
