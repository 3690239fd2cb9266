/*
 * Wraps a component in a new parent of the given class as an undoable model operation. execute
 * delegates to Access.wrap and keeps the returned wrapper, whose id getComponentId reports. undo
 * unwraps the component, and redo wraps it again in that same wrapper instance, so the wrapper's
 * id stays the same.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

public class Wrap extends DesignModelOperation implements ComponentIdProvider {

    private final DesignModel.DesignComponentId componentId;
    private final String parentClassName;
    /**
     * Wrapper created by execute and reused by undo and redo, so execute must run before either of
     * them.
     */
    private DesignComponent parent;

    public Wrap(DesignModel.DesignComponentId componentId, String parentClassName) {
        this.componentId = componentId;
        this.parentClassName = parentClassName;
    }

    /**
     * Wrap the given component to the wrapper layout of the given class.
     */
    public static DesignModel.DesignComponentId invoke(DesignModel model, DesignModel.DesignComponentId componentId, String parentClassName) throws DesignInvalidChangeException {
        return Access.invoke(model, new Wrap(componentId, parentClassName)).getComponentId();
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        DesignComponent component = access.getComponent(componentId);
        this.parent = Access.wrap(access, component, parentClassName);
    }

    @Override
    public DesignModel.DesignComponentId getComponentId() {
        return parent.getId();
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        DesignComponent component = access.getComponent(componentId);
        // A wrapper that has a parent is simply replaced by the component. A wrapper without a
        // parent was the root, so both are removed and the component becomes the root again.
        DesignComponent originalParent = parent.getParent();
        if (originalParent != null) {
            Access.replace(access, component, parent);
        } else {
            Access.remove(access, component);
            Access.remove(access, parent);
            Access.setRoot(access, component);
        }
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        Access.wrap(access, access.getComponent(componentId), parent);
    }
}
