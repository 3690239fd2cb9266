package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

import java.util.List;

/**
 * A {@link DesignModelOperation} composed by an array of operations.
 * Executes and redoes the operations in order and undoes them in reverse order.
 */
public class CompositeOperation extends DesignModelOperation {

    private final DesignModelOperation[] operations;

    /**
     * @param operation
     *            Operation whose clone is the only operation
     * @throws CloneNotSupportedException
     *             If operation does not support cloning
     */
    public CompositeOperation(DesignModelOperation operation)
            throws CloneNotSupportedException {
        // Cloning keeps this composite from sharing state with the caller's operation instance.
        operations = new DesignModelOperation[] { (DesignModelOperation) operation.clone() };
    }

    /**
     * Construct a composite operation with the given operations in order.
     *
     * @param operations
     *            Operations to execute in order
     */
    public CompositeOperation(DesignModelOperation... operations) {
        // Copying the array keeps later changes by the caller from affecting this composite.
        this.operations = operations.clone();
    }

    public CompositeOperation(List<DesignModelOperation> operations) {
        this.operations = operations.toArray(new DesignModelOperation[operations.size()]);
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        for (DesignModelOperation operation : operations) {
            operation.execute(access);
        }
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        // Undoing in reverse order unwinds later changes before the earlier ones they depend on.
        for (int i = operations.length - 1; i >= 0; --i) {
            operations[i].undo(access);
        }
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        for (DesignModelOperation operation : operations) {
            operation.redo(access);
        }
    }

}
