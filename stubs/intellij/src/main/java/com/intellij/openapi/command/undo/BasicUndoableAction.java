// Stand-in for the IntelliJ Platform: an undoable change tied to documents.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

public abstract class BasicUndoableAction implements UndoableAction {
    /**
     * The documents are ignored, unlike IntelliJ, which records them for undo.
     */
    protected BasicUndoableAction(Document... documents) {
    }
}
