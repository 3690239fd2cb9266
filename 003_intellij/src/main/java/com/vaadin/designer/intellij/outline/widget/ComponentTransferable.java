/*
 * Decides whether a drag over the outline tree may be dropped at a given point. It asks the tree
 * for the component and the drop position under that point, then checks them against the model.
 * The tree and the point are fixed at construction, so each pointer location needs its own
 * instance. Subclasses supply the dragged component id and the drop behaviour through the
 * protected methods.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.vaadin.DragAndDropModelOperationUtil;
import com.vaadin.designer.services.model.TargetPosition;

import java.awt.Point;

import org.jetbrains.annotations.Nullable;

/**
 * Abstraction that handles drop operation in component tree.
 * <p>
 * Allows subclasses to customize
 * {@link #canDrop()} and {@link #drop()} methods.
 */
class ComponentTransferable {

    private final Point location;
    private final ComponentTree tree;

    ComponentTransferable(ComponentTree tree, Point location) {
        this.tree = tree;
        this.location = location;
    }

    public boolean canDrop() {
        DesignComponentWrapper target = tree.getDesignComponentTargetTarget(location);
        TargetPosition targetPosition = tree.getComponentTargetDropLocation(location);

        // All five checks must pass, and the first false ends the evaluation, so the model-level
        // check runs only when the tree is enabled and the target shape is acceptable.
        return tree.isEnabled() && nullTargetIsRoot(target) && canAddRootIfTargeted()
                && canDropToMiddleTarget(target, targetPosition)
                && isDropAllowed(target, targetPosition);
    }

    public void drop() {
    }

    protected Point getLocation() {
        return location;
    }

    protected ComponentTree getTree() {
        return tree;
    }

    private boolean nullTargetIsRoot(DesignComponentWrapper target) {
        // Target is null if no item is hit, empty tree for instance
        return target != null || tree.isRootTarget(location);
    }

    private boolean canAddRootIfTargeted() {
        // If target on root but there is already a root do not proceed
        return !getTree().isRootTarget(getLocation()) || !getTree().hasRoot();
    }

    private boolean canDropToMiddleTarget(DesignComponentWrapper target,
                                          TargetPosition targetPosition) {
        // Dropping into a component (TO) needs a target that can have children; other positions on
        // a leaf, or a miss with no target, pass here.
        return target == null || ModelUtil.canHaveChildren(target.getDesignComponentId())
                || !targetPosition.equals(TargetPosition.TO);
    }

    private boolean isDropAllowed(DesignComponentWrapper target,
                                  TargetPosition targetPosition) {
        DesignComponentId root = ModelUtil.getRoot(tree.getDesignModel());
        // A miss on the tree counts as a drop on the model's root.
        DesignComponentId targetId = target == null
                ? root
                : target.getDesignComponentId();
        // Null means we are dragging a snippet
        DesignComponentId sourceComponentId = getDragSourceComponentId();
        return DragAndDropModelOperationUtil.isDropValid(sourceComponentId, targetId, targetPosition, root);
    }

    @Nullable
    protected DesignComponentId getDragSourceComponentId() {
        // Fine here, overriden by real DesignComponent
        return null;
    }

    protected TargetPosition getTargetPosition() {
        return getTree().getComponentTargetDropLocation(getLocation());
    }

    protected DesignComponentId getTargetId() {
        DesignComponentWrapper target = getTree().getDesignComponentTargetTarget(
                getLocation());

        // Callers must only ask when the point hits a component; a miss throws here instead of
        // falling back to the root as isDropAllowed does.
        if (target == null) {
            throw new IllegalStateException("target == null");
        }

        return target.getDesignComponentId();
    }
}
