package com.vaadin.designer.server;

import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelAdapter;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorProperties;
import com.vaadin.designer.model.EditorPropertyEvent;
import com.vaadin.designer.model.EditorPropertyListener;

import java.lang.ref.WeakReference;

/**
 * Observes changes on {@link EditorController} and {@link EditorProperties} and passes
 * {@link AbstractUndoableOperation}s for the changes to the delegate.
 *
 */
public class UndoableOperationManager {

	/**
	 * Interface for receiving newly initialized operations.
	 */
	public interface UndoableOperationDelegate {

		/**
		 * Add the {@link AbstractUndoableOperation} to the UndoableOperationDelegate.
		 *
		 * @param operation
		 *            the AbstractUndoableOperation to be queued
		 */
		void queueOperation(AbstractUndoableOperation operation);
	}

	private final EditorController controller;
	private final ModelHandler handler = new ModelHandler();
	/**
	 * Held weakly, so the manager does not keep the delegate alive; once it is collected, new
	 * operations are silently dropped.
	 */
	private WeakReference<UndoableOperationDelegate> delegate;
	/**
	 * While an operation is being undone or redone, the model listeners are removed so the
	 * replayed changes are not queued again as new operations, then re-added when it ends.
	 */
	private UndoableOperationListener operationListener = new UndoableOperationListener() {

		@Override
		public void operationEnded(UndoableOperationEvent e) {
			addModelListeners();
		}

		@Override
		public void operationStarted(UndoableOperationEvent e) {
			removeModelListeners();
		}
	};

	/**
	 * Create a new UndoableOperationManager for a {@link EditorController}.
	 *
	 * @param controller
	 *            The EditorController for which this UndoableOperationManager will manage undoable operations.
	 */
	public UndoableOperationManager(EditorController controller) {
		this.controller = controller;

		// Listening starts at construction; changes made before setDelegate is called are dropped
		// because no delegate exists yet.
		addModelListeners();
	}

	/**
	 * Set the UndoableOperationDelegate.
	 *
	 * @param delegate
	 *            to which newly initialized UndoableOperations will be queued.
	 */
	public void setDelegate(UndoableOperationDelegate delegate) {
		this.delegate = new WeakReference<UndoableOperationDelegate>(delegate);
	}

	private void addModelListeners() {
		controller.addEditorModelListener(handler);
		controller.getProperties().addEditorPropertyListener(handler);
	}

	private void fireUndoOperation(AbstractUndoableOperation operation) {
		if (delegate != null) {
			UndoableOperationDelegate operationDelegate = delegate.get();
			if (operationDelegate != null) {
				// make sure that we listen to changes in the operation, so that
				// they don't get added when the operation is replayed.
				operation.addListener(operationListener);
				operationDelegate.queueOperation(operation);
			}
		}
	}

	// listen to actions and change events on the model, and queue up undoable
	// operations
	// for further action depending on the state.
	private class ModelHandler extends EditorModelAdapter implements EditorPropertyListener {

		@Override
		public void onEditorPropertyChange(EditorPropertyEvent event) {
			if (isEditorPropertyChangeIgnored(event)) {
				return;
			}

			EditorPropertyUndoableOperation operation = new EditorPropertyUndoableOperation(controller, event.property,
					event.oldValue, event.newValue);
			fireUndoOperation(operation);
		}

		@Override
		public void onModelChanged(EditorModelEvent event) {
			if (!isEventValid(event)) {
				return;
			}

			fireUndoOperation(new EditorModelUndoableOperation(event.getController(), event.getChanges()));
		}

		private boolean isEditorPropertyChangeIgnored(EditorPropertyEvent event) {
			// Paper size changes never create undoable operations.
			if (event.property == EditorProperties.EditorProperty.PAPER_HEIGHT
					|| event.property == EditorProperties.EditorProperty.PAPER_WIDTH) {
				return true;
			}

			return false;
		}

		private boolean isEventValid(EditorModelEvent event) {
			// Events from other controllers sharing listeners are ignored, so only this
			// controller's changes become operations.
			if (event.getController() != controller) {
				return false;
			}
			return true;
		}
	}

	private void removeModelListeners() {
		controller.removeEditorModelListener(handler);
		controller.getProperties().removeEditorPropertyListener(handler);
	}

}
