/*
 * Swaps the positions of two existing components as an undoable model operation. execute swaps
 * them, undo makes the same swap call with the arguments reversed, and redo runs execute again.
 * Only ids are stored, and they are looked up in the model on each call.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

/**
 * Swap two already added components with each other, so they will be replacing each others' position.
 */
public class Swap extends DesignModelOperation {

    private final DesignModel.DesignComponentId componentId1;
    private final DesignModel.DesignComponentId componentId2;

    public Swap(DesignModel.DesignComponentId componentId1, DesignModel.DesignComponentId componentId2) {
        this.componentId1 = componentId1;
        this.componentId2 = componentId2;
    }

    public static void invoke(DesignModel model, DesignModel.DesignComponentId componentId1, DesignModel.DesignComponentId componentId2) throws DesignInvalidChangeException {
        Access.invoke(model, new Swap(componentId1, componentId2));
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        Access.swap(access, access.getComponent(componentId1), access.getComponent(componentId2));
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        // The arguments are in the reverse order from execute.
        Access.swap(access, access.getComponent(componentId2), access.getComponent(componentId1));
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        execute(access);
    }
}
