// Stand-in for the IntelliJ Platform: a project's undo manager; the stand-in has no undo command of its own, so it keeps no actions.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

public class UndoManager {
    private static final UndoManager INSTANCE = new UndoManager();

    public static UndoManager getInstance(Project project) {
        return INSTANCE;
    }

    public void undoableActionPerformed(UndoableAction action) {
    }
}
