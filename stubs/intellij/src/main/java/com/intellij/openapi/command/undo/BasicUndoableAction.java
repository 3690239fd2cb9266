// Stand-in for the IntelliJ Platform: an undoable change tied to documents.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

public abstract class BasicUndoableAction implements UndoableAction {
    private final Document[] documents;

    protected BasicUndoableAction(Document... documents) {
        this.documents = documents;
    }

    public Document[] getAffectedDocuments() {
        return documents.clone();
    }
}
