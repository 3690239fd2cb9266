package com.vaadin.designer.server;

/**
 * Event sent to UndoableOperationListeners when an undo or redo operation is
 * applied.
 *
 */
public class UndoableOperationEvent {

	/**
	 * Type of operation executed.
	 */
	public enum UndoableOperationType {

		/**
		 * Redo operation type.
		 */
		REDO,

		/**
		 * Undo operation type.
		 */
		UNDO
	}

	/**
	 * Both fields are final and set only by the constructor, so an event never changes after it is
	 * sent to listeners.
	 */
	private final AbstractUndoableOperation operation;
	private final UndoableOperationType type;

	/**
	 * Create an {@link UndoableOperationEvent} on undo/redo processing.
	 *
	 * @param operation
	 *            operation being executed, undone or redone.
	 * @param type
	 *            type of the operation being executed, undone or redone.
	 */
	public UndoableOperationEvent(AbstractUndoableOperation operation, UndoableOperationType type) {
		// No null checks are made, so listeners may get a null operation or type if the caller
		// passes one.
		this.operation = operation;
		this.type = type;
	}

	/**
	 * Get the {@link AbstractUndoableOperation} being executed, undone or
	 * redone.
	 *
	 * @return {@link AbstractUndoableOperation} being executed, undone or
	 *         redone.
	 */
	public AbstractUndoableOperation getOperation() {
		return operation;
	}

	/**
	 * Get the type of operation being executed, undone or redone.
	 *
	 * @return type of operation being executed, undone or redone.
	 */
	public UndoableOperationType getType() {
		return type;
	}
}
