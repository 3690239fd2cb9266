/*
 * Model operation whose execute runs another operation's undo, so an undo step can itself be
 * invoked on the model. Its own undo and redo do nothing, so undoing this operation does not apply
 * the wrapped operation again.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

public class Undo extends DesignModelOperation {

    private final DesignModelOperation operation;

    public Undo(DesignModelOperation operation) {
        this.operation = operation;
    }

    public static void invoke(DesignModel model, DesignModelOperation operation) throws DesignInvalidChangeException {
        // Calls model.invoke directly, whereas the other operations go through Access.invoke.
        model.invoke(new Undo(operation));
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        operation.undo(access);
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        // no op
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        // no op
    }
}
