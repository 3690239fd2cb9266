// Stand-in for the IntelliJ Platform: runs commands, the units of undo; a command runs at once on the calling thread.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
    private static final CommandProcessor INSTANCE = new CommandProcessor();

    public static CommandProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Only runs the runnable; project, name, group and document are ignored, unlike IntelliJ,
     * which groups the change into one undoable command.
     */
    public void executeCommand(Project project, Runnable runnable, String name, Object groupId, Object document) {
        runnable.run();
    }
}
