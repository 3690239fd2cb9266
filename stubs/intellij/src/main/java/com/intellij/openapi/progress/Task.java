// Stand-in for the IntelliJ Platform: a task run with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/**
 * No onSuccess, onCancel or onThrowable hooks, unlike the platform's.
 */
public abstract class Task {
    private final Project project;
    private final String title;

    protected Task(Project project, String title) {
        this.project = project;
        this.title = title;
    }

    public final Project getProject() {
        return project;
    }

    public final String getTitle() {
        return title;
    }

    public abstract void run(ProgressIndicator indicator);

    /**
     * A task run on a pooled thread.
     */
    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }
    }
}
