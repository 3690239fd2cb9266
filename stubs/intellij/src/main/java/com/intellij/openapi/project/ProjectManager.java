// Stand-in for the IntelliJ Platform: the open projects; opening tells the project components, runs the startup activities.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();

    private final List<Project> openProjects = new CopyOnWriteArrayList<>();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    /**
     * Opens a project whose components are registered: each project component hears
     * projectOpened, then the startup activities run.
     */
    public void openProject(Project project) {
        openProjects.add(project);
        for (ProjectComponent component : project.getComponentInstancesOfType(ProjectComponent.class)) {
            component.projectOpened();
        }
        project.setInitialized();
        StartupManager.getInstance(project).runStartupActivities();
    }

    /**
     * Each project component hears projectClosed, then the project is saved and disposed.
     */
    public boolean closeProject(Project project) {
        // No listener can veto closing here, unlike the platform.
        if (!openProjects.remove(project)) {
            return false;
        }
        for (ProjectComponent component : project.getComponentInstancesOfType(ProjectComponent.class)) {
            component.projectClosed();
        }
        Disposer.dispose(project);
        return true;
    }
}
