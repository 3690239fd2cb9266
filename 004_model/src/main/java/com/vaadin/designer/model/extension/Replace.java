/*
 * Undoable operation that puts one component in place of another. The substitute is either an
 * existing component given by id or a new one created from a class name. execute records where
 * both the substitute and the replaced component sat before calling Access.replace. undo first
 * puts the substitute back, or removes it if it had no parent, and then re-adds the replaced
 * component at its old index or makes it root. redo replaces again with the kept substitute
 * object.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;
import com.vaadin.designer.model.DesignModelOperation;

public class Replace extends DesignModelOperation {

    /**
     * Not final: for the class-name constructor it starts null and execute fills it in.
     */
    private DesignComponentId componentId;
    private final DesignComponentId replacedComponentId;
    private final String className;
    private DesignComponent component;
    private DesignComponent replacedComponent;
    private DesignComponentId replacedComponentParentId;
    /**
     * Stays 0 when the replaced component had no parent; it is only used when
     * replacedComponentParentId is set.
     */
    private int replacedComponentIndex;
    private DesignComponentId componentParentId;
    /**
     * Meaningful only when componentParentId is set.
     */
    private int componentIndex;

    public Replace(DesignComponentId componentId, DesignComponentId replacedComponentId) {
        this.componentId = componentId;
        this.replacedComponentId = replacedComponentId;
        this.className = null;
    }

    public Replace(String className, DesignComponentId replacedComponentId) {
        this.componentId = null;
        this.className = className;
        this.replacedComponentId = replacedComponentId;
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId replacedComponentId)
            throws DesignInvalidChangeException {
        Access.invoke(model, new Replace(componentId, replacedComponentId));
    }

    public static void invoke(DesignModel model, String className, DesignComponentId replacedComponentId)
            throws DesignInvalidChangeException {
        Access.invoke(model, new Replace(className, replacedComponentId));
    }

    @Override
    public void execute(DesignModelAccess access) {
        // The new component's id is stored so that undo can find the substitute by id.
        if (componentId == null) {
            component = access.createComponent(className);
            componentId = component.getId();
        } else {
            component = access.getComponent(componentId);
        }
        replacedComponent = access.getComponent(replacedComponentId);
        DesignComponent replacedComponentParent = replacedComponent.getParent();
        // The replaced component's place is recorded before Access.replace changes the tree.
        if (replacedComponentParent != null) {
            replacedComponentParentId = replacedComponentParent.getId();
            replacedComponentIndex = replacedComponentParent.indexOf(replacedComponent);
        }
        DesignComponent componentParent = component.getParent();
        // A newly created substitute has no parent here, which later leads undo to remove it
        // instead of moving it.
        if (componentParent != null) {
            componentParentId = componentParent.getId();
            componentIndex = componentParent.indexOf(component);
        }
        Access.replace(access, component, access.getComponent(replacedComponentId));
    }

    @Override
    public void undo(DesignModelAccess access) {
        // The substitute goes back first, so the replaced component's index meets the parent as it
        // was; a substitute created by execute had no parent and is removed.
        if (componentParentId == null) {
            Access.remove(access, access.getComponent(componentId));
        } else {
            Access.move(access, access.getComponent(componentId), access.getComponent(componentParentId), componentIndex);
        }
        if (replacedComponentParentId == null) {
            // A replaced component that was the root becomes the root again.
            Access.setRoot(access, replacedComponent);
        } else {
            Access.add(access, access.getComponent(replacedComponentParentId), replacedComponentIndex,
                    replacedComponent);
        }
    }

    @Override
    public void redo(DesignModelAccess access) {
        // The substitute is kept: one created by execute is detached after undo and has no id lookup.
        Access.replace(access, component, access.getComponent(replacedComponentId));
    }

}
