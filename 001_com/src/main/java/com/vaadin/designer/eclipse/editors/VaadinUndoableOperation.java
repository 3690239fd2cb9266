/*
 * Adapts a designer undoable operation to the Eclipse operations framework so it can be held in an
 * operation history. The constructor reuses the wrapped operation's label. Execute only reports
 * success, while undo and redo delegate to the wrapped operation and turn any exception into an
 * ExecutionException that keeps the original as its cause.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.server.AbstractUndoableOperation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A wrapper for Vaadin internal operation to provide ability to use it as a
 * part of an Eclipse {@link OperationHistoryFactory#getOperationHistory()
 * operation history}
 *
 */
public class VaadinUndoableOperation extends AbstractOperation {
    private final AbstractUndoableOperation operation;

    public VaadinUndoableOperation( AbstractUndoableOperation operation ) {
        super( operation.getLabel() );
        this.operation = operation;
    }

    /**
     * Returns OK without calling the wrapped operation; only undo and redo ever reach it.
     */
    @Override
    public IStatus execute( IProgressMonitor monitor, IAdaptable info )
            throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo( IProgressMonitor monitor, IAdaptable info )
            throws ExecutionException
    {
        // Any exception from the wrapped redo, checked or unchecked, is rethrown as an
        // ExecutionException carrying it as cause.
        try {
            operation.redo();
        }
        catch ( Exception e ) {
            throw new ExecutionException( "Redo failed", e );
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo( IProgressMonitor monitor, IAdaptable info )
            throws ExecutionException
    {
        try {
            operation.undo();
        }
        catch ( Exception e ) {
            throw new ExecutionException( "Undo failed", e );
        }
        return Status.OK_STATUS;
    }
}
