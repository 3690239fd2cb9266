// Stand-in for the IntelliJ Platform: a project's undo and redo stacks of undoable actions.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

public class UndoManager {
    private static final Map<Project, UndoManager> INSTANCES = new WeakHashMap<>();

    private final Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private final Deque<UndoableAction> redoStack = new ArrayDeque<>();

    public static synchronized UndoManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, p -> new UndoManager());
    }

    public synchronized void undoableActionPerformed(UndoableAction action) {
        undoStack.push(action);
        redoStack.clear();
    }
}
