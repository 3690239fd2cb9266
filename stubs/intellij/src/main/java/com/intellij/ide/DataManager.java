// Stand-in for the IntelliJ Platform: the data context of a component, from the DataProviders among it and its parents, then from the project whose window holds it.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext(final Component component) {
        return new DataContext() {
            @Override
            public Object getData(String dataId) {
                for (Component c = component; c != null; c = c.getParent()) {
                    if (c instanceof DataProvider) {
                        Object data = ((DataProvider) c).getData(dataId);
                        if (data != null) {
                            return data;
                        }
                    }
                }
                if (PlatformDataKeys.PROJECT.is(dataId)) {
                    return findProject(component);
                }
                return null;
            }
        };
    }

    private static Project findProject(Component component) {
        if (component == null) {
            return null;
        }
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            Component[] areas = {FileEditorManagerImpl.getImpl(project).getComponent(),
                    ToolWindowManagerImpl.getImpl(project).getComponent()};
            for (Component area : areas) {
                if (area == component || SwingUtilities.isDescendingFrom(component, area)) {
                    return project;
                }
            }
            // A popup or dialog window opened from a project's window.
            for (java.awt.Window w = SwingUtilities.getWindowAncestor(component); w != null; w = w.getOwner()) {
                for (Component area : areas) {
                    if (SwingUtilities.getWindowAncestor(area) == w) {
                        return project;
                    }
                }
            }
        }
        return null;
    }
}
