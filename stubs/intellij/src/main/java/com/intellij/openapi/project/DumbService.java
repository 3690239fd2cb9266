// Stand-in for the IntelliJ Platform: the stand-in keeps no indexes, so a project is always "smart" and waiting tasks run at once.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

public class DumbService {
    private final Project project;

    private DumbService(Project project) {
        this.project = project;
    }

    public static DumbService getInstance(Project project) {
        return new DumbService(project);
    }

    public void runWhenSmart(Runnable runnable) {
        if (!project.isDisposed()) {
            runnable.run();
        }
    }

    public void smartInvokeLater(Runnable runnable) {
        smartInvokeLater(runnable, ModalityState.defaultModalityState());
    }

    public void smartInvokeLater(final Runnable runnable, ModalityState modalityState) {
        ApplicationManager.getApplication().invokeLater(runnable, modalityState, new com.intellij.openapi.util.Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return project.isDisposed();
            }
        });
    }
}
