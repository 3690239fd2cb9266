// Stand-in for the IntelliJ Platform: a command that changes files, run in a write action on the event thread.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.RunResult;
import com.intellij.openapi.project.Project;

public abstract class WriteCommandAction<T> {
    /**
     * Project and command name are ignored; IntelliJ runs the change as a named command.
     */
    protected WriteCommandAction(Project project) {
    }

    protected WriteCommandAction(Project project, String commandName) {
    }

    protected abstract void run(Result<T> result) throws Throwable;

    /**
     * Runs the command and gives its result; what it throws is rethrown unchecked.
     */
    public RunResult<T> execute() {
        final RunResult<T> result = new RunResult<>();
        final Throwable[] failure = new Throwable[1];
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ApplicationManager.getApplication().runWriteAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WriteCommandAction.this.run(result);
                        } catch (Throwable t) {
                            failure[0] = t;
                        }
                    }
                });
            }
        });
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        return result;
    }
}
