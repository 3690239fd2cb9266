package com.vaadin.designer.server;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.services.model.InvalidHierarchyChangeException;
import com.vaadin.designer.services.model.TargetPosition;

/**
 * A helper class for providing correct target for Add command.
 */
public class TargetWrapper {

    private final int index;

    private final DesignComponentId parent;

    /**
     * Creates new instance
     *
     * @param componentId
     *            the id of the component being moved, null if a non indexed
     *            component is being added (i.e. from palette)
     * @param targetId
     *            id of target
     * @param position
     *            position on target
     * @param designModel
     *            design model containing the target
     * @throws InvalidHierarchyChangeException
     *             if call to this contructor would result in invalid hierarchy.
     */
    public TargetWrapper(DesignComponentId componentId,
            DesignComponentId targetId, TargetPosition position,
            DesignModel designModel) throws InvalidHierarchyChangeException {

        // Order of checks: a missing target comes first, then moving a component onto itself or
        // into its own subtree. These two checks apply only when a component is being moved.
        if (targetId == null) {
            throw new InvalidHierarchyChangeException("No target provided.");
        } else if (componentId != null && targetId.equals(componentId)) {
            throw new InvalidHierarchyChangeException(
                    "Component is already at defined position in hierarchy.");
        } else if (componentId != null
                && ModelUtil.isChildOf(targetId, componentId)) {
            throw new InvalidHierarchyChangeException(
                    "ComponentContainer can not be moved to inside it's own hierarchy.");
        }

        if (!ModelUtil.hasComponent(designModel, targetId)) {
            throw new InvalidHierarchyChangeException(
                    "Failed to resolve target.");
        }

        DesignComponentId moveTo = targetId;
        int index = -1;

        boolean canHaveChildren = canHaveChildren(moveTo);
        // The parent of the target is used when inserting before or after it, or when the target
        // cannot hold children. Components outside the core set are always treated as unable to
        // hold children.
        if (position != TargetPosition.TO || !canHaveChildren) {

            moveTo = ModelUtil.getParent(targetId);
            if (moveTo == null) {
                throw new InvalidHierarchyChangeException(
                        "Component can not be moved here.");
            }
            // Example: a target at index 2. BEFORE gives 2; AFTER gives 3. TO on a target that
            // cannot hold children also gives 3.
            index = ModelUtil.getIndexInParent(targetId);

            if (position == TargetPosition.TO) {
                index++;
            }

        }

        if (position == TargetPosition.AFTER) {
            index++;
        }

        parent = moveTo;

        // Index -1 means append. An out-of-range index, or a drop into a container that can take
        // children, falls back to append.
        if (isSingleComponentContainer()) {
            // single component containers must move to zero index
            this.index = 0;
        } else if (index < 0
                || index >= ModelUtil.getChildrenCount(moveTo)) {
            // Add to any index
            this.index = -1;
        } else {
            this.index = index;
        }
    }

    private boolean isSingleComponentContainer() {
        return ModelUtil.isSingleComponentContainer(parent);
    }

    private boolean canHaveChildren(DesignComponentId componentId) {
        String fqn = ModelUtil.getComponentClassName(componentId);
        if (CoreComponents.isComponentClassInCore(fqn)) {
            return ModelUtil.canHaveChildren(componentId);
        }
        return false;
    }

    /**
     * @return target index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return target parent component
     */
    public DesignComponentId getParent() {
        return parent;
    }
}
