// Stand-in for the IntelliJ Platform: runs tasks; a background task runs on a pooled thread, its progress logged.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

import java.util.logging.Logger;

public class ProgressManager {
    private static final Logger LOG = Logger.getLogger(ProgressManager.class.getName());
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(final Task task) {
        final ProgressIndicator indicator = new Indicator();
        // Every task runs on a pooled thread here, never modally as the platform may.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                runLogged(task, indicator);
            }
        });
    }

    private static void runLogged(Task task, ProgressIndicator indicator) {
        LOG.fine("Started: " + task.getTitle());
        task.run(indicator);
        LOG.fine("Finished: " + task.getTitle());
    }

    private static final class Indicator implements ProgressIndicator {
    }
}
