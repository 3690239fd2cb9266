package com.vaadin.designer.server;

/**
 * Listener for undoable operations.
 */
public interface UndoableOperationListener {

	/**
	 * Process the fact that an operation in the stack has ended.
	 *
	 * @param e
	 *            the operation event
	 */
	void operationEnded(UndoableOperationEvent e);

	/**
	 * Process the fact that an operation in the stack has started.
	 *
	 * @param e
	 *            the operation event
	 */
	void operationStarted(UndoableOperationEvent e);
}
