package com.vaadin.designer.server;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract undoable operation executed by Vaadin Designer.
 */
public abstract class AbstractUndoableOperation {
    private final List<UndoableOperationListener> listeners = new LinkedList<UndoableOperationListener>();

    /**
     * Add UndoableOperationListener to operation.
     * 
     * @param listener
     *            non-null UndoableOperationListener
     */
    public void addListener(UndoableOperationListener listener) {
        // The check uses equals(), so an equal but distinct listener is also rejected; a listener
        // can never be notified twice for one event.
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }
        listeners.add(listener);
    }

    /**
     * Operation's label.
     * 
     * @return
     */
    public String getLabel() {
        return label;
    }

    /**
     * Redo operation.
     */
    public final void redo() {
        // The same event instance is passed to both the started and ended callbacks.
        UndoableOperationEvent e = new UndoableOperationEvent(this,
                UndoableOperationEvent.UndoableOperationType.REDO);
        try {
            fireOperationStarted(e);
            executeRedo();
        } finally {
            fireOperationEnded(e);
        }
    }

    /**
     * Remove UndoableOperationListener from operation.
     * 
     * @param listener
     *            listener to be removed
     */
    public void removeListener(UndoableOperationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Undo operation.
     */
    public final void undo() {
        UndoableOperationEvent e = new UndoableOperationEvent(this,
                UndoableOperationEvent.UndoableOperationType.UNDO);
        try {
            fireOperationStarted(e);
            executeUndo();
        } finally {
            fireOperationEnded(e);
        }
    }

    /**
     * Executes redo.
     */
    protected abstract void executeRedo();

    /**
     * Executes undo.
     */
    protected abstract void executeUndo();

    /**
     * Fires operationEnded event for all listeners.
     * 
     * @param e
     *            event
     */
    protected void fireOperationEnded(UndoableOperationEvent e) {
        // A listener that throws stops delivery to the listeners after it, and from undo or redo
        // the exception replaces any thrown by the operation itself.
        for (UndoableOperationListener listener : listeners) {
            listener.operationEnded(e);
        }
    }

    /**
     * Fires operationStarted event for all listeners.
     * 
     * @param e
     *            event
     */
    protected void fireOperationStarted(UndoableOperationEvent e) {
        for (UndoableOperationListener listener : listeners) {
            listener.operationStarted(e);
        }
    }

    /**
     * Operation's label.
     * 
     * @param label
     */
    protected void setLabel(String label) {
        this.label = label;
    }

    /**
     * Operation's label
     */
    private String label;
}
