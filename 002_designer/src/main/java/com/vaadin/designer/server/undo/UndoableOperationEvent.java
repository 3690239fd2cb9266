/*
 * Immutable notice handed to listeners, naming the operation being run and whether the step is an
 * undo or a redo; the base operation passes the same instance to both the start and end callbacks.
 */
package com.vaadin.designer.server.undo;

public class UndoableOperationEvent {
    public enum UndoableOperationType {
        REDO, UNDO
    }

    private final AbstractUndoableOperation operation;
    private final UndoableOperationType type;

    public UndoableOperationEvent(AbstractUndoableOperation operation,
            UndoableOperationType type) {
        this.operation = operation;
        this.type = type;
    }

    public AbstractUndoableOperation getOperation() {
        return operation;
    }

    public UndoableOperationType getType() {
        return type;
    }
}
