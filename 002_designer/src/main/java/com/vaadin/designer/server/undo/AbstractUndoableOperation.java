/*
 * Base class for an operation that can be undone and redone. The public undo and redo methods each
 * build one event and notify every registered listener that the step has started. They then run
 * the subclass's executeUndo or executeRedo and notify the listeners that it has ended. The end
 * notice is sent from a finally block, so listeners hear it even when the step throws. Listeners
 * are notified in the order they were added.
 */
package com.vaadin.designer.server.undo;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractUndoableOperation {
    private String label;
    private final List<UndoableOperationListener> listeners = new LinkedList<UndoableOperationListener>();

    /**
     * Adds an {@link UndoableOperationListener}.
     */
    public void addListener(UndoableOperationListener listener) {
        // A listener may be added only once. A second add of the same listener throws
        // IllegalArgumentException, so each listener gets each event once.
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }
        listeners.add(listener);
    }

    public String getLabel() {
        return label;
    }

    public final void redo() {
        UndoableOperationEvent e = new UndoableOperationEvent(this, UndoableOperationEvent.UndoableOperationType.REDO);
        try {
            fireOperationStarted(e);
            executeRedo();
        } finally {
            // This runs even if executeRedo throws, so a listener that paused something on start
            // always gets to resume it.
            fireOperationEnded(e);
        }
    }

    /**
     * Removes an {@link UndoableOperationListener}.
     */
    public void removeListener(UndoableOperationListener listener) {
        listeners.remove(listener);
    }

    public final void undo() {
        UndoableOperationEvent e = new UndoableOperationEvent(this, UndoableOperationEvent.UndoableOperationType.UNDO);
        try {
            fireOperationStarted(e);
            executeUndo();
        } finally {
            fireOperationEnded(e);
        }
    }

    protected abstract void executeRedo();

    protected abstract void executeUndo();

    protected void fireOperationEnded(UndoableOperationEvent e) {
        for (UndoableOperationListener listener : listeners) {
            listener.operationEnded(e);
        }
    }

    protected void fireOperationStarted(UndoableOperationEvent e) {
        for (UndoableOperationListener listener : listeners) {
            listener.operationStarted(e);
        }
    }

    protected void setLabel(String label) {
        this.label = label;
    }

}
