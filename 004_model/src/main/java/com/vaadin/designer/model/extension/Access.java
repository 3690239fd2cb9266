package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignChangeAdd;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignChangeRemove;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class which contains methods implementing all basic design model
 * operations associated with {@link DesignModel.DesignModelAccess}.
 * 
 */
public class Access {

    /**
     * Caller-supplied predicate that chooses which preserved parent properties are copied by
     * ParentProperties.apply.
     */
    public interface PropertyNameFilter {
        public boolean test(String propertyName);
    }

    /**
     * Name of the 'width' property name constant.
     */
    private static final String WIDTH_PROPERTY = "width";

    /**
     * Name of the 'height' property name constant.
     */
    private static final String HEIGHT_PROPERTY = "height";

    /**
     * 'full-width' property constant.
     */
    private static final String EXPANDED = "100.0%";

    /**
     * Sets the value of the property
     * 
     * @param access
     *            model access instance
     * @param component
     *            component to operate on
     * @param propertyName
     *            name of the property
     * @param propertyValue
     *            new value of the property
     */
    public static void setProperty(DesignModel.DesignModelAccess access,
            DesignComponent component, String propertyName,
            Serializable propertyValue) {
        // Only records a property change through the access object; whether and when the model
        // applies it depends on the access implementation.
        access.addChange(new DesignChangeProperty(component, propertyName,
                propertyValue));
    }

    /**
     * Sets the root component.
     *
     * @param access
     *            model access instance
     * @param className
     *            class name of the new root component
     * @return new root component
     *
     * @deprecated see
     *             {@link com.vaadin.designer.model.extension.Access#setRoot(DesignModel.DesignModelAccess, DesignComponent)}
     */
    @Deprecated
    public static DesignComponent setRoot(DesignModel.DesignModelAccess access,
            String className) {
        // The new component is created with no parent and then registered as the root by the
        // add-without-parent change below.
        final DesignComponent root = access.createComponent(className);
        setRoot(access, root);
        return root;
    }

    /**
     * Sets the root component.
     *
     * @param access
     *            model access instance
     * @param className
     *            class name of the new root component
     * @param snippet
     *            html snippet representing new root component
     * @return new root component
     */
    public static DesignComponent setRoot(DesignModel.DesignModelAccess access,
            String className, String snippet) {
        final DesignComponent root = access.createComponent(className, snippet);
        setRoot(access, root);
        return root;
    }

    /**
     * Sets the root component.
     *
     * @param access
     *            model access instance
     * @param root
     *            new root component
     */
    public static void setRoot(DesignModel.DesignModelAccess access,
            DesignComponent root) {
        // A DesignChangeAdd with no parent is the root-setting form of the change; the same call
        // is used to reinstate an existing component as root.
        access.addChange(new DesignChangeAdd(root));
    }

    /**
     * Adds a new child to the parent.
     *
     * @param access
     *            model access instance
     * @param className
     *            class name of the child component
     * @param parent
     *            an existing component which becomes new parent
     * @return newly created child component
     */
    public static DesignComponent add(DesignModel.DesignModelAccess access,
            String className, DesignComponent parent) {
        // The freshly created component has no parent, so move only records an add and no remove.
        final DesignComponent component = access.createComponent(className);
        move(access, component, parent);
        return component;
    }

    /**
     * Adds a new child to the parent. Inserts the new child at specified index.
     *
     * @param access
     *            model access instance
     * @param className
     *            class name of the child component
     * @param parent
     *            an existing component which becomes new parent
     * @param index
     *            index to position newly created child
     * @return newly created child component
     */
    public static DesignComponent add(DesignModel.DesignModelAccess access,
            String className, DesignComponent parent, int index) {
        final DesignComponent component = access.createComponent(className);
        move(access, component, parent, index);
        return component;
    }

    /**
     * Adds a new child to the parent. Inserts the new child at specified index.
     *
     * @param access
     *            model access instance
     * @param className
     *            class name of the child component
     * @param snippet
     *            html snippet representing child component
     * @param parent
     *            an existing component which becomes new parent
     * @param index
     *            index to position newly created child
     * @return newly created child component
     */
    public static DesignComponent add(DesignModel.DesignModelAccess access,
            String className, String snippet, DesignComponent parent,
            int index) {
        // Uses the overload taking a snippet, so the new child is built from the given html
        // instead of only from its class name.
        final DesignComponent component = access.createComponent(className, snippet);
        move(access, component, parent, index);
        return component;
    }

    /**
     * Adds a new child to the parent. Inserts the new child at specified index.
     *
     * @param access
     *            model access instance
     * @param parent
     *            an existing component which becomes new parent
     * @param index
     *            index to position newly created child
     * @param component
     *            a component to move
     */
    public static void add(DesignModel.DesignModelAccess access,
            DesignComponent parent, int index, DesignComponent component) {
        move(access, component, parent, index);
    }

    /**
     * Adds a new child to the parent. Inserts the new child at specified index.
     *
     * @param access
     *            model access instance
     * @param parent
     *            an existing component which becomes new parent
     * @param index
     *            index to position newly created child
     * @param component
     *            a component to move
     * @param parentProperties
     *            properties to preserve
     */
    public static void add(DesignModel.DesignModelAccess access,
            DesignComponent parent, int index, DesignComponent component,
            final ParentProperties parentProperties) {
        move(access, component, parent, index, parentProperties);
    }

    /**
     * Adds or moves a child to a new parent.
     *
     * @param access
     *            model access instance
     * @param component
     *            a component to move
     * @param parent
     *            an existing component which becomes new parent
     */
    public static void move(DesignModel.DesignModelAccess access,
            DesignComponent component, DesignComponent parent) {
        access.addChange(new DesignChangeAdd(component, parent));
    }

    /**
     * Adds or moves new child to a new parent. Inserts the child at specified
     * index.
     *
     * @param access
     *            model access instance
     * @param component
     *            a component to move
     * @param parent
     *            a new parent for the component
     * @param index
     *            an index to insert child at
     */
    public static void move(DesignModel.DesignModelAccess access,
            DesignComponent component, DesignComponent parent, int index) {
        move(access, component, parent, index, null);
    }

    /**
     * Adds or moves new child to a new parent. Inserts the child at specified
     * index.
     *
     * @param access
     *            model access instance
     * @param component
     *            a component to move
     * @param parent
     *            a new parent for the component
     * @param index
     *            an index to insert child at
     * @param parentProperties
     *            properties to preserve
     */
    public static void move(DesignModel.DesignModelAccess access,
            DesignComponent component, DesignComponent parent, int index,
            final ParentProperties parentProperties) {
        // A null index means the move would leave the component where it already is, so no change
        // is recorded at all.
        Integer newIndex = getMoveIndex(component, parent, index);
        if (newIndex == null) {
            // nothing to change, no valid move operation
            return;
        }
        DesignComponent prevParent = component.getParent();
        // When reordering inside the same parent, the component's parent-related properties are
        // captured before the remove, because the remove may drop them.
        ParentProperties properties = parentProperties;
        if (properties == null && prevParent != null && prevParent == parent) {
            properties = new ParentProperties(component);
        }
        if (prevParent != null) {
            // remove from the previous parent component
            access.addChange(new DesignChangeRemove(component));
        }

        // The index passed here is already corrected for the earlier remove, or -1 to append.
        access.addChange(new DesignChangeAdd(component, parent, newIndex));

        // Properties are reapplied only when the component had no parent or stays in the same
        // parent. For a move to a different parent, caller-supplied properties are ignored.
        if (properties != null && (prevParent == null || prevParent == parent)) {
            properties.apply(access, component);
        }
    }

    /**
     * Returns the insertion index to use after the component has been removed from its current
     * parent, -1 to append, or null when the move would change nothing.
     */
    private static Integer getMoveIndex(DesignComponent component,
            DesignComponent parent, int index) {
        int newIndex = index;
        DesignComponent prevParent = component.getParent();
        if (prevParent != null && prevParent == parent) {
            // moving within the same parent component
            int prevIndex = prevParent.indexOf(component);
            if (prevIndex == newIndex) {
                // prevent adding at the same index it was before
                return null;
            }

            boolean indexValid = parent.isValidIndex(newIndex);
            int size = parent.getChildrenCount();
            // An out-of-range index means "append"; if the component is already last, appending
            // leaves it in place.
            if (!indexValid && prevIndex == size - 1) {
                // prevent adding to the last index of the same parent
                return null;
            }

            // Example: with children A, B, C, moving A to index 2 gives index 1 once A is removed,
            // so A lands before C as the caller meant.
            if (prevIndex < newIndex) {
                // as the previous component is going to be removed, destination
                // index should be decremented
                newIndex = newIndex - 1;
            }
        }
        // A null parent or an index outside the parent's current range falls back to -1, which the
        // add change treats as "append at end".
        if (parent == null || !parent.isValidIndex(newIndex)) {
            newIndex = -1;
        }
        return newIndex;
    }

    /**
     * Removes the component from its parent and returns what was the index in
     * the parent.
     *
     * @param access
     *            model access instance
     * @param component
     *            component to remove
     * @return previous index of the component
     */
    public static int remove(DesignModel.DesignModelAccess access,
            DesignComponent component) {
        DesignChangeRemove change = new DesignChangeRemove(component);
        access.addChange(change);
        // The change took the component's index when it was made; addChange only records it, and
        // the model changes when the operation ends.
        return change.getIndex();
    }

    /**
     * Replaces one component by another at the same parent.
     *
     * @param access
     *            model access instance
     * @param component
     *            a new component to replace existing one
     * @param replacedComponent
     *            component to replace
     */
    public static void replace(DesignModel.DesignModelAccess access,
            DesignComponent component, DesignComponent replacedComponent) {
        // Parent properties, width and height are captured before the remove, while the replaced
        // component still holds them in its parent.
        ParentProperties parentProperties = new ParentProperties(
                replacedComponent);
        Serializable width = replacedComponent.getPropertyValue(WIDTH_PROPERTY);
        Serializable height = replacedComponent
                .getPropertyValue(HEIGHT_PROPERTY);
        DesignComponent parent = replacedComponent.getParent();
        int index = remove(access, replacedComponent);
        // A replaced component with no parent is the root, so the new component becomes the root
        // and takes no parent properties.
        if (parent == null) {
            // set root
            setRoot(access, component);
        } else {
            move(access, component, parent, index, parentProperties);
        }
        // Width and height are copied even when the replaced component had no value for them, so a
        // null value is passed on as well.
        setProperty(access, component, WIDTH_PROPERTY, width);
        setProperty(access, component, HEIGHT_PROPERTY, height);
    }

    /**
     * Swaps two components at their current place in the hierarchy. Both
     * components must have the parent, root component is not supported.
     *
     * @param access
     *            model access instance
     * @param component1
     *            first component to swap
     * @param component2
     *            second component to swap
     */
    public static void swap(DesignModel.DesignModelAccess access,
            DesignComponent component1, DesignComponent component2) {
        DesignComponent parent1 = component1.getParent();
        DesignComponent parent2 = component2.getParent();
        if (parent1 == null || parent2 == null) {
            throw new IllegalArgumentException(
                    "Both components must have a parent.");
        }

        // Both sets are captured before either remove, so each component later receives the
        // other's slot settings.
        ParentProperties parentProperties1 = new ParentProperties(component1);
        ParentProperties parentProperties2 = new ParentProperties(component2);

        // If both share one parent, removing component1 first shifts later siblings down. Indexes
        // are read from the model before any change is performed, so index2 is moved down by that
        // shift here; re-adding in this order then puts each component in the other's position.
        int index1 = remove(access, component1);
        int index2 = remove(access, component2);
        if (parent1 == parent2 && index1 < index2) {
            index2--;
        }
        access.addChange(new DesignChangeAdd(component1, parent2, index2));
        parentProperties2.apply(access, component1);
        access.addChange(new DesignChangeAdd(component2, parent1, index1));
        parentProperties1.apply(access, component2);
    }

    /**
     * Places the component into another component. Wrapper component becomes
     * new parent. See {@link #wrap(DesignModel.DesignModelAccess,
     * DesignComponent, DesignComponent)}.
     *
     * @param access
     *            model access instance
     * @param component
     *            component to wrap with the parent
     * @param parentClassName
     *            class name of parent component to create
     * @return newly created parent component
     */
    public static DesignComponent wrap(DesignModel.DesignModelAccess access,
            DesignComponent component, String parentClassName) {
        final DesignComponent parent = access.createComponent(parentClassName);
        wrap(access, component, parent);
        return parent;
    }

    /**
     * Places the component into another component as new parent. Wrapper
     * component becomes new parent.
     *
     * @param access
     *            model access instance
     * @param component
     *            component to wrap with the parent
     * @param parent
     *            parent component
     */
    public static void wrap(DesignModel.DesignModelAccess access,
            DesignComponent component, DesignComponent parent) {
        // The wrapper first takes the component's place, including its parent properties and size;
        // after that the component goes inside it.
        replace(access, parent, component);
        move(access, component, parent);
        // The model changes when the operation ends, so this still reads the parent from before
        // the wrap.
        if (component.getParent() == null) {
            // mark parent as full-width and full-height
            setProperty(access, parent, WIDTH_PROPERTY, EXPANDED);
            setProperty(access, parent, HEIGHT_PROPERTY, EXPANDED);
        }
    }
  
    /**
     * Runs the operation on the model and returns the same instance, so callers can read results
     * such as the created component id from it.
     */
    static <T extends DesignModelOperation> T invoke(DesignModel model, T operation)
            throws DesignInvalidChangeException {
        model.invoke(operation);
        return operation;
    }

    /**
     * Keeps the values of the parent-related properties of a component so
     * that they can be applied to another component.
     *
     */
    static class ParentProperties {

        private final Map<String, Serializable> parentProperties;

        /**
         * Constructor.
         *
         * @param component
         *            component to fetch properties from
         */
        public ParentProperties(DesignComponent component) {
            // LinkedHashMap keeps the order of getParentProperties, so apply sets the properties
            // in that same order.
            List<String> parentPropertiesList = component.getParentProperties();
            parentProperties = new LinkedHashMap<>();
            for (String property : parentPropertiesList) {
                parentProperties.put(property,
                        component.getPropertyValue(property));
            }
        }

        /**
         * Applies the value of properties preserved to target component.
         *
         * @param access
         *            model access instance
         * @param component
         *            component to apply properties to
         */
        public void apply(DesignModel.DesignModelAccess access,
                DesignComponent component) {
            for (Map.Entry<String, Serializable> entry : parentProperties.entrySet()) {
                setProperty(access, component, entry.getKey(),
                        entry.getValue());
            }
        }

        /**
         * Same as apply, but skips any property the filter rejects.
         */
        public void apply(DesignModel.DesignModelAccess access, DesignComponent component,
                PropertyNameFilter propertyFilter) {
            for (Map.Entry<String, Serializable> entry : parentProperties.entrySet()) {
                String name = entry.getKey();
                if (propertyFilter.test(name)) {
                    setProperty(access, component, name, entry.getValue());
                }
            }
        }

        @Override
        public String toString() {
            return parentProperties.toString();
        }
    }

}
