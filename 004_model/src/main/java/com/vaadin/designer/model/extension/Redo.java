/*
 * Runs another operation's redo as a new model operation. Undoing or redoing a Redo does nothing,
 * because both methods are empty.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;
import com.vaadin.designer.model.DesignModelOperation;

public class Redo extends DesignModelOperation {

    private final DesignModelOperation operation;

    public Redo(DesignModelOperation operation) {
        this.operation = operation;
    }

    public static void invoke(DesignModel model, DesignModelOperation operation) throws DesignInvalidChangeException {
        // Goes through model.invoke directly, not through Access.invoke as the other operations
        // do.
        model.invoke(new Redo(operation));
    }

    @Override
    public void execute(DesignModelAccess access) {
        operation.redo(access);
    }

    @Override
    public void undo(DesignModelAccess access) {
    }

    @Override
    public void redo(DesignModelAccess access) {
    }
}
