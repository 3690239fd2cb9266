/*
 * Undoable removal of a component. execute records the parent id, the ParentProperties and the
 * index returned by Access.remove. undo puts the stored component back at that place, or makes it
 * root again when it had no parent. redo removes the stored component again.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;
import com.vaadin.designer.model.DesignModelOperation;

public class Remove extends DesignModelOperation {

    private final DesignComponentId componentId;
    /**
     * The component object is kept, not just its id, because undo and redo act on this object.
     */
    private DesignComponent component;
    private DesignComponentId parentId;
    private int componentIndex;
    private Access.ParentProperties parentProperties;

    public Remove(DesignComponentId componentId) {
        this.componentId = componentId;
    }

    public static Remove invoke(DesignModel model, DesignComponentId componentId) throws DesignInvalidChangeException {
        return Access.invoke(model, new Remove(componentId));
    }

    @Override
    public void execute(DesignModelAccess access) {
        component = access.getComponent(componentId);
        // The parent data must be read before removal, because the component's parent changes once
        // Access.remove runs.
        DesignComponent parent = component.getParent();
        if (parent != null) {
            parentId = parent.getId();
            parentProperties = new Access.ParentProperties(component);
        }
        // The index comes from Access.remove itself.
        componentIndex = Access.remove(access, access.getComponent(componentId));
    }

    @Override
    public void undo(DesignModelAccess access) {
        // A component removed without a parent is restored as the model root.
        if (parentId == null) {
            Access.setRoot(access, component);
        } else {
            Access.add(access, access.getComponent(parentId), componentIndex, component, parentProperties);
        }
    }

    @Override
    public void redo(DesignModelAccess access) {
        // Uses the kept object rather than an id lookup.
        Access.remove(access, component);
    }

}
