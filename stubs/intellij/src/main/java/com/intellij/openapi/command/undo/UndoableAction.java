// Stand-in for the IntelliJ Platform: a change that can be undone and redone.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
    void undo() throws UnexpectedUndoException;

    void redo() throws UnexpectedUndoException;
}
