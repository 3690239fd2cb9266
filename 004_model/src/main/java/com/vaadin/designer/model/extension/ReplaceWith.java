/*
 * Replaces one component in the design tree with a newly created component of another class, as an
 * undoable model operation. execute creates the new component and records the old component's
 * applicable properties and each child's parent properties. It then calls replaceWith, which moves
 * children across up to the new component's child limit, detaches the rest into leftovers, puts
 * the new component in the old one's place and applies the recorded properties. undo runs
 * replaceWith with the roles reversed, which restores the leftovers. redo repeats the forward
 * direction with the same instances, so execute must run before undo, redo or getComponentId.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replace the given component with new instance of a different component type. The given component will be replaced
 * by the new instance at the same position. The newly created component will get all applicable properties from the
 * replaced one.
 *
 * New component will adopt the replaced one's children (if any).
 */
public class ReplaceWith extends DesignModelOperation implements ComponentIdProvider {

    /**
     * Kept among the copied properties whenever the replaced component has a parent, in addition
     * to the new component's applicable properties.
     */
    private static final String NAME_PROPERTY = "name";
    private static final Logger LOGGER = Logger.getLogger(ReplaceWith.class.getName());

    private final DesignModel.DesignComponentId replacedComponentId;
    /**
     * Properties read from the replaced component before anything moves, already filtered to those
     * the new component accepts; applied again on every forward replacement.
     */
    private LinkedHashMap<String, Serializable> replacedComponentProperties;
    private final String className;
    private DesignComponent replacedComponent;
    private DesignComponent component;
    /**
     * Parent properties of each original child, indexed by the child's original position, so a
     * child restored at position i gets back the values it had there.
     */
    private List<Access.ParentProperties> childrenProperties;
    /**
     * Children beyond the new component's cap: removed on the forward pass and re-added on undo,
     * then cleared so a later redo fills the list again.
     */
    private final List<DesignComponent> leftovers = new ArrayList<>();

    /**
     * Outcome of the latest execute, undo or redo; null until one of them has run.
     */
    private Result result;

    public ReplaceWith(String className, DesignModel.DesignComponentId replacedComponentId) {
        this.className = className;
        this.replacedComponentId = replacedComponentId;
    }

    /**
     * Replace the given component id to the new component.
     */
    public static DesignModel.DesignComponentId invoke(DesignModel model, String className, DesignModel.DesignComponentId replacedComponentId) throws DesignInvalidChangeException {
        // Runs the operation through Access.invoke and returns the id of the component that now
        // stands where the old one stood.
        return Access.invoke(model, new ReplaceWith(className, replacedComponentId)).getComponentId();
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        // Order matters: properties and the children's parent properties are read from the
        // replaced component before replaceWith moves or removes anything from it.
        this.component = access.createComponent(className);
        this.replacedComponent = access.getComponent(replacedComponentId);
        this.replacedComponentProperties = copyAllValidProperties(component, replacedComponent);
        this.childrenProperties = getChildrenProperties(replacedComponent);
        this.result = replaceWith(access, component, replacedComponent);
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        // Roles are reversed: the original component is the target, which replaceWith detects so
        // that it restores leftovers instead of removing children and skips applying the recorded
        // properties.
        result = replaceWith(access, replacedComponent, component);
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        // Same direction as execute, reusing the component and the records made then, so component
        // ids stay the same across undo and redo.
        result = replaceWith(access, component, replacedComponent);
    }

    @Override
    public DesignModel.DesignComponentId getComponentId() {
        // Id of whichever component replaceWith last put in place: the new one after execute or
        // redo, the original one after undo.
        return result.getComponentId();
    }

    public Result getResult() {
        return result;
    }

    /**
     * Wraps each child's parent properties in a ParentProperties, in child order; a childless
     * component gives an empty list.
     */
    private static List<Access.ParentProperties> getChildrenProperties(DesignComponent component) {
        int childrenCount = component.getChildrenCount();
        List<Access.ParentProperties> childrenProperties = new ArrayList<>(childrenCount);
        for (int i = 0; i < childrenCount; i++) {
            DesignComponent child = component.getChild(i);
            childrenProperties.add(new Access.ParentProperties(child));
        }
        return childrenProperties;
    }

    /**
     * Moves children from replacedComponent to component, then puts component in
     * replacedComponent's place. Serves both directions, which it tells apart by comparing
     * component with the replacedComponent field.
     */
    private Result replaceWith(
            final DesignModel.DesignModelAccess access,
            DesignComponent component,
            DesignComponent replacedComponent) {
        int childrenCount = replacedComponent.getChildrenCount();
        int cap = component.getMaximumChildComponents();
        // -1 means no limit, so every child moves. Example: a target allowing 1 child and a source
        // with 3 children gives cap 1, and the other 2 become leftovers.
        if (cap == -1) {
            cap = childrenCount;
        } else {
            cap = Math.min(cap, childrenCount);
        }

        // True only during undo, when the target is the component that was originally replaced.
        boolean movingToOriginalParent = this.replacedComponent == component;

        // Parent property names are looked up once, from the first child against the target's
        // class, and then used to filter every moved child.
        final List<String> applicableParentProperties = getApplicableParentProperties(component, replacedComponent);
        int i;

        // first move the capped children
        for (i = 0; i < cap; i++) {
            DesignComponent child = replacedComponent.getChild(i);
            Access.ParentProperties parentProperties = childrenProperties.get(i);
            Access.move(access, child, component, i, null);
            // Only those recorded parent properties that the target's class accepts are applied to
            // the moved child.
            parentProperties.apply(access, child, new Access.PropertyNameFilter() {
                @Override
                public boolean test(String propName) {
                    return applicableParentProperties.contains(propName);
                }
            });
        }

        // remove/restore leftovers
        if (movingToOriginalParent) {
            // Leftovers are re-added after the capped children, each at its original index and
            // with the parent properties recorded for that index.
            for (DesignComponent child : leftovers) {
                Access.ParentProperties parentProperties = childrenProperties.get(i);
                Access.add(access, component, i, child, parentProperties);
                i++;
            }
            leftovers.clear();
        } else {
            // remove the children over the cap, they will be added back when undo operation is called
            for (; i < childrenCount; i++) {
                // Removed children are kept so that undo can add them back.
                DesignComponent child = replacedComponent.getChild(i);
                Access.remove(access, child);
                leftovers.add(child);
            }
        }

        // The target takes the other component's place in its parent only after the children have
        // been moved.
        Access.replace(access, component, replacedComponent);

        // copy properties to the new component
        if (!movingToOriginalParent) {
            // Forward direction only: on undo the original component still holds its own values,
            // so they are not applied again.
            applyProperties(access, component, replacedComponentProperties);
        }

        // A cap smaller than childrenCount tells callers that some children were not carried over
        // to the new component.
        return new Result(component.getId(), component.getClassName(), cap, childrenCount);
    }

    private static List<String> getApplicableParentProperties(
            DesignComponent replacingComponent,
            DesignComponent replacedLayout) {
        // Parent properties are read from the first child, so a component with no children gives
        // an empty list.
        if (replacedLayout.getChildrenCount() == 0) {
            return Collections.emptyList();
        }
        DesignComponent firstChild = replacedLayout.getChild(0);
        // If the class cannot be loaded, the failure is logged and no parent properties count as
        // applicable.
        Class<?> newParentClass = loadReplacingClass(replacingComponent);
        if (newParentClass != null) {
            return firstChild.getParentProperties(newParentClass);
        } else {
            return Collections.emptyList();
        }
    }

    private static Class<?> loadReplacingClass(DesignComponent replacingComponent) {
        try {
            // Loads the component's class by name through this class's class loader; a
            // ClassNotFoundException yields null.
            return ReplaceWith.class.getClassLoader().loadClass(replacingComponent.getClassName());
        } catch (ClassNotFoundException cnfe) {
            LOGGER.log(Level.WARNING, "Cannot load the class of new component for copying parent properties", cnfe);
            return null;
        }
    }

    private static LinkedHashMap<String, Serializable> copyAllValidProperties(
            DesignComponent replacingComponent,
            DesignComponent replacedComponent) {
        LinkedHashMap<String, Serializable> properties = new LinkedHashMap<>();
        // Copies every property of the replaced component in its listed order before filtering;
        // the LinkedHashMap keeps that order for applyProperties.
        copyProperties(properties, replacedComponent, replacedComponent.getProperties());
        Set<String> validProperties = ModelUtil.getApplicableProperties(replacingComponent);
        // add parent properties if any
        DesignComponent replacedParent = replacedComponent.getParent();
        // When the replaced component has a parent, its parent properties and its name are also
        // kept, so the new component carries them into the same slot.
        if (replacedParent != null) {
            validProperties.addAll(replacedComponent.getParentProperties());
            validProperties.add(NAME_PROPERTY);
        }

        // Only entries whose key is among the valid properties are kept; a property the new class
        // does not accept is dropped.
        LinkedHashMap<String, Serializable> filteredValidProperties = new LinkedHashMap<>();
        for (Map.Entry<String, Serializable> entry : properties.entrySet()) {
            if (validProperties.contains(entry.getKey())) {
                filteredValidProperties.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredValidProperties;
    }

    private static void copyProperties(LinkedHashMap<String, Serializable> copy, DesignComponent component, List<String> properties) {
        for (String property : properties) {
            copy.put(property, component.getPropertyValue(property));
        }
    }

    /**
     * Each entry becomes one Access.setProperty call, made in map order.
     */
    private static void applyProperties(DesignModel.DesignModelAccess access, DesignComponent component, LinkedHashMap<String, Serializable> properties) {
        for (Map.Entry<String, Serializable> entry : properties.entrySet()) {
            Access.setProperty(access, component, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Record of one replacement: the id and class of the component left in place, the cap that was
     * applied and the original number of children.
     */
    public static class Result {

        private final DesignModel.DesignComponentId componentId;
        private final String className;
        private final int cap;
        private final int childrenCount;

        private Result(DesignModel.DesignComponentId componentId, String className, int cap, int childrenCount) {
            this.componentId = componentId;
            this.className = className;
            this.cap = cap;
            this.childrenCount = childrenCount;
        }

        public DesignModel.DesignComponentId getComponentId() {
            return componentId;
        }

        public String getClassName() {
            return className;
        }

        public int getCap() {
            return cap;
        }

        public int getChildrenCount() {
            return childrenCount;
        }
    }
}
