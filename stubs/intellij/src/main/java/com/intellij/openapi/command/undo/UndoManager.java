// Stand-in for the IntelliJ Platform: a project's undo manager: keeps the undoable actions it is handed, in order; the example window's Undo and Redo run them (on the event thread).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

public class UndoManager {
    private static final Map<Project, UndoManager> MANAGERS = new WeakHashMap<>();

    private final Deque<UndoableAction> undoable = new ArrayDeque<>();
    private final Deque<UndoableAction> redoable = new ArrayDeque<>();

    public static synchronized UndoManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, key -> new UndoManager());
    }

    /**
     * A new action clears what could be redone.
     */
    public void undoableActionPerformed(UndoableAction action) {
        undoable.push(action);
        redoable.clear();
    }

    /**
     * Undoes the last action, if any; it can then be redone.
     */
    public void undo() throws UnexpectedUndoException {
        if (!undoable.isEmpty()) {
            UndoableAction action = undoable.pop();
            action.undo();
            redoable.push(action);
        }
    }

    /**
     * Redoes the last undone action, if any.
     */
    public void redo() throws UnexpectedUndoException {
        if (!redoable.isEmpty()) {
            UndoableAction action = redoable.pop();
            action.redo();
            undoable.push(action);
        }
    }
}
