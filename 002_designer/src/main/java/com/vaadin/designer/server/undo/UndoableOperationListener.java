/*
 * Callbacks that run just before and just after an operation's undo or redo step.
 */
package com.vaadin.designer.server.undo;

public interface UndoableOperationListener {

    void operationEnded(UndoableOperationEvent e);

    void operationStarted(UndoableOperationEvent e);
}
