// Stand-in for the IntelliJ Platform: runs activities once the project is opened.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class StartupManager {
    private static final Map<Project, StartupManager> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private final List<Runnable> waiting = new ArrayList<>();

    private StartupManager(Project project) {
        this.project = project;
    }

    public static synchronized StartupManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, StartupManager::new);
    }

    /**
     * Runs now when the project is initialized, else when it has been opened.
     */
    public void runWhenProjectIsInitialized(Runnable runnable) {
        synchronized (waiting) {
            if (!project.isInitialized()) {
                waiting.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    /**
     * Called by the project manager once the project is open.
     */
    public void runStartupActivities() {
        List<Runnable> activities;
        synchronized (waiting) {
            activities = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable activity : activities) {
            activity.run();
        }
    }
}
