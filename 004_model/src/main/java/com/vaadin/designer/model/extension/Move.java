/*
 * Model operation that moves a component under a new parent at an index, or makes it the root when
 * the looked-up parent is null. execute records the old parent id and index before moving, and
 * undo uses them to move the component back. redo repeats the move to the requested parent and
 * index. The static invoke overloads build a Move and run it through Access.invoke. The overloads
 * with a post operation, including the property-array forms, wrap it in a CompositeOperation and
 * make the Move its ComponentIdProvider, so the post operation acts on the moved component's id.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;
import com.vaadin.designer.model.DesignModelOperation;

public class Move extends DesignModelOperation implements ComponentIdProvider {

    private final DesignComponentId componentId;
    /**
     * Requested position in the new parent. -1 is used by the two-argument constructor and by the
     * overloads that take no index.
     */
    private final int index;
    /**
     * Overloads that take no parentId pass null here.
     */
    private final DesignComponentId parentId;
    /**
     * Set only by execute, and only when the component had a parent before the move.
     */
    private DesignComponentId oldParentId;
    private int oldIndex;

    public Move(DesignComponentId componentId, DesignComponentId parentId) {
        // Delegates with index -1.
        this(componentId, parentId, -1);
    }

    public Move(DesignComponentId componentId, DesignComponentId parentId, int index) {
        this.componentId = componentId;
        this.parentId = parentId;
        this.index = index;
    }

    /**
     * Passes a null parentId, so the looked-up parent decides whether the component becomes root.
     */
    public static void invoke(DesignModel model, DesignComponentId componentId) throws DesignInvalidChangeException {
        invoke(model, componentId, null, -1);
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, ComponentOperation postOperation)
            throws DesignInvalidChangeException {
        invoke(model, componentId, null, -1, postOperation);
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId)
            throws DesignInvalidChangeException {
        invoke(model, componentId, parentId, -1);
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId,
            ComponentOperation postOperation) throws DesignInvalidChangeException {
        invoke(model, componentId, parentId, -1, postOperation);
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId, int index)
            throws DesignInvalidChangeException {
        Access.invoke(model, new Move(componentId, parentId, index));
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId, int index,
            ComponentOperation postOperation) throws DesignInvalidChangeException {
        Move moveOperation = new Move(componentId, parentId, index);
        // The post operation learns the component id from this Move through getComponentId.
        postOperation.setComponentIdProvider(moveOperation);
        Access.invoke(model, new CompositeOperation(moveOperation, postOperation));
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId, int index,
            Object[] properties) throws DesignInvalidChangeException {
        // The array is read as alternating name and value entries by PropertiesOperation.
        invoke(model, componentId, parentId, index, new PropertiesOperation(properties));
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId,
            Object[] properties) throws DesignInvalidChangeException {
        invoke(model, componentId, parentId, new PropertiesOperation(properties));
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, Object[] properties) throws DesignInvalidChangeException {
        invoke(model, componentId, new PropertiesOperation(properties));
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, String[] properties) throws DesignInvalidChangeException {
        // The cast makes the String array itself the varargs array, so the names are read pairwise
        // as names and values.
        invoke(model, componentId, new PropertiesOperation((Object[]) properties));
    }

    @Override
    public void execute(DesignModelAccess access) {
        DesignComponent component = access.getComponent(componentId);
        DesignComponent oldParent = component.getParent();
        DesignComponent newParent = access.getComponent(parentId);
        if (oldParent != null) {
            oldParentId = oldParent.getId();
            // The old index is taken from the old parent while the component still sits in it.
            oldIndex = oldParent.indexOf(component);
            if (oldParent == newParent) {
                // Moving toward the front of the same parent, for example from index 3 to 1,
                // raises oldIndex to 4, so undo asks Access.move for 4 rather than 3. Moving
                // toward the back (1 to 3), or with index -1, leaves oldIndex unchanged.
                if (index != -1 && oldIndex > index) {
                    oldIndex++;
                }
            }
        }
        moveComponent(access, component, newParent, index);
    }

    private void moveComponent(DesignModelAccess access, DesignComponent component, DesignComponent parent,
            int index) {
        // A null parent means the component becomes the model root instead of being moved under a
        // parent.
        if (parent == null) {
            Access.setRoot(access, component);
        } else {
            Access.move(access, component, parent, index);
        }
    }

    @Override
    public void undo(DesignModelAccess access) {
        // Components are looked up by id again on undo, and the recorded old parent and index are
        // passed to moveComponent.
        moveComponent(access, access.getComponent(componentId), access.getComponent(oldParentId), oldIndex);
    }

    @Override
    public void redo(DesignModelAccess access) {
        // Repeats the original request rather than any recorded state.
        moveComponent(access, access.getComponent(componentId), access.getComponent(parentId), index);
    }

    @Override
    public DesignComponentId getComponentId() {
        return componentId;
    }
}
