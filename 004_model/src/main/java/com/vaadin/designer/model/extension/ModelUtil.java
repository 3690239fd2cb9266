/*
 * Static read helpers over a DesignModel. Each one wraps its query in an anonymous
 * DesignModelReadOperation, hands it to invoke, and carries the answer out through a
 * MutableObject, because execute returns void. The holder is read right after invoke returns, so
 * each helper relies on invoke running execute before it returns. Most helpers take only a
 * DesignComponentId and reach the model through componentId.getModel(). hasComponent composes
 * getRoot and isChildOf, so it makes two separate read invocations. The property helpers filter
 * property names and search the whole component tree for a value.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.DesignModelReadOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableObject;

public final class ModelUtil {

    private ModelUtil() {
        // should not be instantiated
    }

    /**
     * Reads whether access.getRoot() is non-null; the boxed Boolean in the holder is unboxed on
     * return.
     */
    public static boolean isRootExiststing(DesignModel model) {
        MutableObject<Boolean> valueHolder = new MutableObject<>();
        model.invoke(new DesignModelReadOperation() {
            @Override
            public void execute(DesignModelReadAccess access) {
                valueHolder.setValue(access.getRoot() != null);
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Both arguments are checked before the model is touched, so a null throws
     * NullPointerException without any read operation running. The component object found inside
     * the read operation is returned to the caller.
     */
    public static DesignComponent getComponent(DesignModel model, DesignComponentId componentId) {
        Objects.requireNonNull(model);
        Objects.requireNonNull(componentId);
        MutableObject<DesignComponent> component = new MutableObject<>();
        model.invoke(new DesignModelReadOperation() {
            @Override
            public void execute(DesignModelReadAccess access) {
                component.setValue(access.getComponent(componentId));
            }
        });
        return component.getValue();
    }

    /**
     * Yields null when the id no longer resolves to a component, instead of failing.
     */
    public static String getComponentClassName(DesignComponentId componentId) {
        MutableObject<String> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent designComponent = access.getComponent(componentId);
                valueHolder.setValue(designComponent != null ? designComponent.getClassName() : null);
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Same null handling as getComponentClassName, but reads the simple name.
     */
    public static String getComponentSimpleName(DesignComponentId componentId) {
        MutableObject<String> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent designComponent = access.getComponent(componentId);
                valueHolder.setValue( designComponent == null ? null : designComponent.getSimpleName());
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Returns the root's id rather than the component, or null when the model has no root.
     */
    public static DesignComponentId getRoot(DesignModel designModel) {
        MutableObject<DesignComponentId> rootHolder = new MutableObject<>();
        designModel.invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent root = access.getRoot();
                rootHolder.setValue(root != null ? root.getId() : null);
            }
        });
        return rootHolder.getValue();
    }

    /**
     * The id must resolve, because the component is dereferenced at once; a component without a
     * parent, such as the root, yields null.
     */
    public static DesignComponentId getParent(DesignComponentId componentId) {
        MutableObject<DesignComponentId> parentHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                DesignComponent parent = component.getParent();
                parentHolder.setValue(parent == null? null: parent.getId());
            }
        });
        return parentHolder.getValue();
    }

    /**
     * A component without a parent yields -1; otherwise the parent's indexOf gives the position.
     */
    public static int getIndexInParent(DesignComponentId componentId) {
        MutableObject<Integer> indexInParentHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                DesignComponent parent = component.getParent();
                indexInParentHolder.setValue(parent == null?-1:parent.indexOf(component));
            }
        });
        return indexInParentHolder.getValue();
    }

    /**
     * The id must resolve; the count comes straight from the component.
     */
    public static int getChildrenCount(DesignComponentId componentId) {
        MutableObject<Integer> childrenCountHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                childrenCountHolder.setValue(component.getChildrenCount());
            }
        });
        return childrenCountHolder.getValue();
    }

    /**
     * Despite the name, this tests descendants at any depth: with root R holding A and A holding
     * B, isChildOf(B, R) is true. A component is never reported as a child of itself, because only
     * the parent's children are compared, not the parent.
     */
    public static boolean isChildOf(DesignComponentId childCandidateId, DesignComponentId parentCandidateId) {
        MutableObject<Boolean> valueHolder = new MutableObject<>();
        parentCandidateId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent parentComponent = access.getComponent(parentCandidateId);
                boolean isChildOf = internalIsChildOf(childCandidateId, parentComponent);
                valueHolder.setValue(isChildOf);
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Depth-first search that returns true at the first child whose id equals the candidate or
     * whose subtree contains it. A leaf has no children, so it ends the recursion with false.
     */
    private static boolean internalIsChildOf(DesignComponentId childCandidate, DesignComponent parentComponent) {
        for (DesignComponent child : parentComponent.getChildren()) {
            DesignComponentId childId = child.getId();
            // The loop only continues when neither this child nor its subtree matches.
            if (!childCandidate.equals(childId) &&
                    !internalIsChildOf(childCandidate, child)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null id or a model without root.
     */
    public static boolean hasComponent(DesignModel model, DesignComponentId componentId) {
        DesignComponentId root = getRoot(model);
        if (root == null || componentId == null) {
            return false;
        }
        // The root is matched here because isChildOf never counts the parent itself.
        if (root.equals(componentId)) {
            return true;
        }
        return isChildOf(componentId, root);
    }

    /**
     * Builds a fresh list of ids in the parent's child order; a component with no children gives
     * an empty list.
     */
    public static List<DesignComponentId> getDirectChildren(DesignComponentId componentId) {
        MutableObject<List<DesignComponentId>> childrenHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent designComponent = access.getComponent(componentId);
                List<DesignComponentId> componentIds = new ArrayList<>();
                for (DesignComponent component : designComponent.getChildren()) {
                    componentIds.add(component.getId());
                }
                childrenHolder.setValue(componentIds);
            }
        });
        return childrenHolder.getValue();
    }

    /**
     * Reports whether the component's type accepts children at all. This is separate from
     * canAddMoreChildren, which the component also answers itself.
     */
    public static boolean canHaveChildren(DesignComponentId componentId) {
        MutableObject<Boolean> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                valueHolder.setValue(component.canHaveChildComponents());
            }
        });
        return valueHolder.getValue();
    }

    /**
     * True only when the maximum number of children is exactly 1.
     */
    public static boolean isSingleComponentContainer(DesignComponentId componentId) {
        MutableObject<Boolean> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                valueHolder.setValue(component.getMaximumChildComponents() == 1);
            }
        });
        return valueHolder.getValue();
    }

    /**
     * The answer comes from the component itself, so it can differ from canHaveChildren, for
     * example for a single-component container that already holds its child.
     */
    public static boolean canAddMoreChildren(DesignComponentId componentId) {
        MutableObject<Boolean> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                valueHolder.setValue(component.canAddChildComponent());
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Serializes one component through its toHTML, unlike toHTML(DesignModel), which serializes
     * the whole model through the read access.
     */
    public static String getHTMLSnippet(DesignComponentId componentId) {
        MutableObject<String> htmlSnippetHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                htmlSnippetHolder.setValue(component.toHTML());
            }
        });
        return htmlSnippetHolder.getValue();
    }

    /**
     * The index is passed unchanged to getChild, and the child is dereferenced for its id.
     */
    public static DesignComponentId getByIndexInParent(DesignComponentId parentId, final int index) {
        MutableObject<DesignComponentId> valueHolder = new MutableObject<>();
        parentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent parentComponent = access.getComponent(parentId);
                DesignComponent child = parentComponent.getChild(index);
                valueHolder.setValue(child.getId());
            }
        });
        return valueHolder.getValue();
    }

    public static String toHTML(DesignModel model) {
        // A null model is rejected with IllegalArgumentException before any read operation runs.
        if (model == null) {
            throw new IllegalArgumentException("Model cannot be null");
        }
        MutableObject<String> design = new MutableObject<>();
        model.invoke(new DesignModelReadOperation() {
            @Override
            public void execute(DesignModelReadAccess access) {
                design.setValue(access.serialize());
            }
        });
        return design.getValue();
    }

    /**
     * Returns the properties that are allowed to change.
     */
    public static Set<String> getApplicableProperties(DesignComponent component) {
        // The names are copied into a new set, so removing the excluded names leaves the
        // component's own list untouched. Duplicate names collapse and list order is lost.
        Set<String> applicableProperties = new HashSet<>(component.getProperties());
        applicableProperties.removeAll(getNonApplicableProperties());
        return applicableProperties;
    }

    public static Set<String> getNonApplicableProperties() {
        // The returned set is immutable, so callers cannot extend the excluded names through it.
        return Collections.singleton("primaryStyleName");
    }

    /**
     * Returns the value of a property of the component, or null when the id no longer resolves
     * to a component.
     */
    public static Serializable getPropertyValue(DesignComponentId componentId, String propertyName) {
        MutableObject<Serializable> valueHolder = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                valueHolder.setValue(component == null ? null : component.getPropertyValue(propertyName));
            }
        });
        return valueHolder.getValue();
    }

    /**
     * True when no component of the model has the given value for the property; a model without
     * root has none.
     */
    public static boolean isPropertyValueUnique(DesignModel model, String propertyName, Serializable value) {
        // The holder starts at TRUE, so it stays true unless the search below finds a match.
        MutableObject<Boolean> valueHolder = new MutableObject<>(Boolean.TRUE);
        model.invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                // getRoot is called twice inside the same read operation. Only a found match flips
                // the result to FALSE.
                if (access.getRoot() != null && hasPropertyValue(access.getRoot(), propertyName, value)) {
                    valueHolder.setValue(Boolean.FALSE);
                }
            }
        });
        return valueHolder.getValue();
    }

    /**
     * Pre-order search that stops at the first match. Components that lack the property are
     * skipped before comparing. Objects.equals makes a null value match a component whose property
     * value is null.
     */
    private static boolean hasPropertyValue(DesignComponent component, String propertyName, Serializable value) {
        if (component.getProperties().contains(propertyName)
                && Objects.equals(component.getPropertyValue(propertyName), value)) {
            return true;
        }
        for (DesignComponent child : component.getChildren()) {
            if (hasPropertyValue(child, propertyName, value)) {
                return true;
            }
        }
        return false;
    }
}
