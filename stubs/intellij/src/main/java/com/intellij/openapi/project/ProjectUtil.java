// Stand-in for the IntelliJ Platform: finds the project a component belongs to.
package com.intellij.openapi.project;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

import java.awt.Component;

public final class ProjectUtil {
    /**
     * The project the component's data context gives, else the first open project, else null.
     */
    public static Project guessCurrentProject(Component component) {
        Project project = component == null ? null
                : PlatformDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(component));
        if (project == null) {
            Project[] open = ProjectManager.getInstance().getOpenProjects();
            // With none open this gives null, not the platform's default project.
            project = open.length > 0 ? open[0] : null;
        }
        return project;
    }
}
