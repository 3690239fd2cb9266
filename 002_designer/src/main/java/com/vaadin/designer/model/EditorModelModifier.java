package com.vaadin.designer.model;

import com.vaadin.designer.server.ComponentsList;
import com.vaadin.designer.ui.info.ComponentInfoService;

/**
 * Modifier for modifying programmatically the given editor.
 */
public class EditorModelModifier {

    /**
     * Check whether given component can be parent of other components. Only
     * core component containers qualify.
     * 
     * @param editorController
     *            {@link EditorController} in use
     * @param componentModel
     *            {@link ComponentModel} for which we want to check
     * @return true if whether component with type can have children, otherwise
     *         false.
     */
    public static boolean canHaveChildren(EditorController editorController,
            ComponentModel componentModel) {
        ComponentInfoService service = editorController
                .getComponentInfoService();
        String fqn = componentModel.getClassName();
        // Containers from outside the core component set never qualify, even if the info service
        // calls them containers.
        if (ComponentsList.isComponentClassInCore(fqn)) {
            return service.isComponentContainer(fqn)
                    || service.isSingleComponentContainer(fqn);
        }
        return false;
    }

    /**
     * Find first component container that is enclosing component that has been
     * passed in as input. If component itself is container then it would be
     * returned as result.
     * 
     * @param editorController
     *            {@link EditorController} that is currently in use
     * @param componentModel
     *            {@link ComponentModel} for which we find first parent
     *            component container.
     * 
     * @return enclosing component container by component model, or itself if it
     *         is container
     */
    public static ComponentModel findFirstComponentContainer(
            EditorController editorController,
            ComponentModel componentModel,
            ComponentModel root) {
        // May return null when the component is not a container and is not found under root.
        if (canHaveChildren(editorController, componentModel)) {
            return componentModel;
        }
        return EditorModelUtil.getParent(componentModel, root);
    }

    /**
     * Removes a component from the {@link EditorController}.
     * 
     * @param editorController
     *            {@link EditorController} in use
     * @param componentModel
     *            component that needs to be removed
     * @throws InvalidHierarchyChangeException
     *             When hierarchy change is not possible
     */
    public static void hierarchyRemove(EditorController editorController,
            ComponentModel componentModel)
            throws InvalidHierarchyChangeException {
        // Called on the root itself; if no root is set this throws NullPointerException.
        if (editorController.getRoot().equals(componentModel)) {
            throw new InvalidHierarchyChangeException("Root can not be removed");
        }
        // Models hold no parent link, so the parent is found by walking the tree from the root.
        ComponentModel parentComponent = EditorModelUtil.getParent(
                componentModel, editorController.getRoot());
        if (parentComponent == null) {
            throw new InvalidHierarchyChangeException(
                    "Could not found the parent of removed component");
        }
        parentComponent.removeChild(componentModel);
    }

    /**
     * Check whether child component is part of some parent component by
     * recursively checking if child is part of some part of parent model.
     * 
     * @param child
     *            child component candidate
     * @param candidate
     *            parent component candidate
     * @return true if child is somewhere inside the candidate's hierarchy
     */
    public static boolean isChildOf(ComponentModel child,
            ComponentModel candidate) {
        // Depth-first; a leaf candidate gives false, and a model is never its own child.
        for (ComponentModel c : candidate.getChildComponents()) {
            if (child.equals(c) || isChildOf(child, c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper class to move a component to point relative to another component.
     * 
     * @deprecated
     */
    @Deprecated
    public static class TargetWrapper {

        private final int index;

        private final ComponentModel parent;

        /**
         * Create a {@link TargetWrapper} that gives information when given
         * component would be moved relative to target.
         * 
         * @param component
         *            The component to be relatively moved
         * @param target
         *            The reference component
         * @param targetPosition
         *            Relative position considering the target
         * @throws InvalidHierarchyChangeException
         */
        public TargetWrapper(final ComponentModel component,
                final ComponentModel target,
                final EditorController.TargetPosition targetPosition)
                throws InvalidHierarchyChangeException {
            if (target == null) {
                throw new InvalidHierarchyChangeException(
                        "No target provided.");
            }

            EditorController controller = target.getController();
            if (controller == null) {
                throw new InvalidHierarchyChangeException(
                        "Target has no controller.");
            }

            // Checked first so that moving a component onto itself is rejected with a specific
            // message.
            if (target.equals(component)) {
                throw new InvalidHierarchyChangeException(
                        "Component is already at defined position in hierarchy.");
            }

            // Prevents a cycle: the target must not lie inside the moved component.
            if (isChildOf(target, component)) {
                throw new InvalidHierarchyChangeException(
                        "ComponentContainer can not be moved to inside it's own hierarchy.");
            }

            if (!EditorModelUtil.hasComponent(controller, target)) {
                throw new InvalidHierarchyChangeException(
                        "Failed to resolve target.");
            }

            ComponentModel moveTo = target;

            // Find new enclosing component
            int index = -1;

            // TO drops into the target only when it can hold children; otherwise the target's
            // parent is used.
            boolean canHaveChildren = canHaveChildren(controller, moveTo);
            if (targetPosition != EditorController.TargetPosition.TO
                    || !canHaveChildren) {
                moveTo = EditorModelUtil.getParent(target,
                        controller.getRoot());
                if (moveTo == null) {
                    throw new InvalidHierarchyChangeException(
                            "Component can not be moved here.");
                }
                // Index of the target among its siblings; TO into a non-container places the
                // component right after the target.
                index = moveTo.indexOf(target);
                if (targetPosition == EditorController.TargetPosition.TO) {
                    ++index;
                }
            }

            // AFTER from a non-negative sibling index gives index + 1, e.g. target at 2 gives 3.
            if (targetPosition == EditorController.TargetPosition.AFTER) {
                ++index;
            }
            parent = moveTo;
            // Single component containers have one slot, so index is always 0 there.
            if (controller.getComponentInfoService()
                    .isSingleComponentContainer(parent.getClassName())) {
                this.index = 0;
            } else {
                // An index equal to or past the child count, or the -1 for TO into a container,
                // becomes -1, which this wrapper uses for appending at the end.
                if (index >= 0 && index < moveTo.getChildrenCount()) {
                    this.index = index;
                } else {
                    this.index = -1;
                }
            }
        }

        public int getIndex() {
            return index;
        }

        public ComponentModel getParent() {
            return parent;
        }
    }
}
