/*
 * Records a root model swap in Eclipse's undo history. execute() changes nothing and only reports
 * OK. undo and redo set the visual editor controller's root to the old or new model, wrapping any
 * failure in an ExecutionException.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.model.ComponentModel;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ModelUndoableOperation extends AbstractOperation {

    private VaadinEditor editor;
    private ComponentModel controller;
    private ComponentModel oldController;

    public ModelUndoableOperation(VaadinEditor editor, ComponentModel controller, ComponentModel oldController) {
        // The operation label is empty.
        super("");
        this.editor = editor;
        this.controller = controller;
        this.oldController = oldController;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
            // Re-applies the newer model as root.
            editor.getVisualEditor().getController().setRoot(controller);
        } catch (Exception e) {
            throw new ExecutionException("Redo failed", e);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
            // Restores the previous model as root.
            editor.getVisualEditor().getController().setRoot(oldController);
        } catch (Exception e) {
            throw new ExecutionException("Undo failed", e);
        }
        return Status.OK_STATUS;
    }
}
