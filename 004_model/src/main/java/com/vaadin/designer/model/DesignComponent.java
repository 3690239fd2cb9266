/*
 * Wraps a component source behind a model identity, so callers read properties, children and HTML
 * through the wrapper instead of the source. Most reads pass through getSource, which asks the
 * owning model to check its lock unless the wrapper holds an immutable copy. createImmutable
 * snapshots the source tree into private read-only sources. Each copied source is bound to a new
 * lock-free wrapper that keeps the original id, so the snapshot can be read later without the
 * lock.
 */
package com.vaadin.designer.model;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents the design-time view of a component. This class acts as a proxy to a {@linkplain DesignComponentSource},
 * which cannot be directly retrieved, but is responsible for the actual component related behaviors.
 *
 * Access to the source is guarded by the model lock, except for immutable copies.
 */
public final class DesignComponent
{
    /**
     * Bound to this wrapper for the source's lifetime; the source accepts only one wrapper.
     */
    private final DesignComponentSource source;
    private final DesignModel.DesignComponentId id;
    /**
     * False only for wrappers around immutable snapshots; it decides whether reads ask the model
     * to check its lock.
     */
    private final boolean checkLock;

    DesignComponent(DesignComponentSource source, DesignModel.DesignComponentId id)
    {
        this(source, id, true);
    }

    private DesignComponent(DesignComponentSource source, DesignModel.DesignComponentId id, boolean checkLock)
    {
        this.id = id;
        this.source = source;
        // Binding runs before checkLock is assigned, so the source's identity check, which calls
        // getSource, still sees false and asks for no lock. A source already bound elsewhere makes
        // this throw DesignInvalidState.
        this.source.setComponent(this);
        this.checkLock = checkLock;
    }

    public DesignModel.DesignComponentId getId()
    {
        return id;
    }

    public String getClassName()
    {
        return source.getClassName();
    }

    public String getSimpleName() {
        String className = getClassName();
        // lastIndexOf gives -1 when there is no dot, so the whole name is returned; "a.b.Button"
        // yields "Button".
        return className.substring(className.lastIndexOf('.') + 1);
    }

    DesignComponentSource getSource()
    {
        // Every property, child and HTML read below passes through here, so on a lock-checked
        // wrapper each of them is subject to the model's lock check.
        checkLock();
        return source;
    }

    public Serializable getPropertyValue(String propertyName)
    {
        return getSource().getPropertyValue(propertyName);
    }

    public Class<?> getPropertyType(String propertyName)
    {
        return getSource().getPropertyType(propertyName);
    }

    /**
     * @param propertyName the property id.
     *
     * @return a tooltip for the property or {@code null} if there is no tooltip.
     */
    public String getPropertyTooltip(String propertyName) {
        return getSource().getPropertyTooltip(propertyName);
    }

    /**
     * @param propertyName the property id.
     *
     * @return whether the property is disabled.
     */
    public boolean isPropertyDisabled(String propertyName) {
        return getSource().isPropertyDisabled(propertyName);
    }

    public List<String> getProperties() {
        return getSource().getProperties();
    }

    public List<String> getParentProperties()
    {
        return getSource().getParentProperties();
    }

    public List<String> getParentProperties(Class<?> parentClass)
    {
        return getSource().getParentProperties(parentClass);
    }

    public void accept(DesignComponentVisitor visitor)
    {
        // The adapter lets the source's own tree walk drive the caller's component visitor.
        SourceVisitorAdapter adapter = new SourceVisitorAdapter(visitor);
        getSource().accept(adapter);
    }

    public List<DesignComponent> getChildren()
    {
        // Each call builds a fresh list of the current children's wrappers. The result cannot be
        // modified and does not follow later hierarchy changes. A child source with no wrapper
        // bound makes this throw IllegalStateException.
        List<DesignComponentSource> childrenSource = getSource().getChildren();

        List<DesignComponent> children = new ArrayList<>();
        for (DesignComponentSource childSource : childrenSource) {
            children.add(childSource.getComponent());
        }

        return Collections.unmodifiableList(children);
    }

    public int getChildrenCount() {
        return getSource().getChildrenCount();
    }

    public DesignComponent getChild(int index) {
        return getSource().getChild(index).getComponent();
    }

    public int indexOf(DesignComponent child) {
        // The child's source field is read directly, so no lock check runs for the child; a null
        // child throws NullPointerException.
        return getSource().indexOf(child.source);
    }

    public DesignComponent getParent()
    {
        DesignComponentSource parent = getSource().getParent();
        return parent == null ? null : parent.getComponent();
    }

    public boolean isRoot() {
        // The top of an immutable copy always counts as a root, since its copied source has no
        // parent.
        return getParent() == null;
    }

    public boolean isAttached() {
        return getModel().isAttached(this);
    }

    public DesignModel getModel()
    {
        return id.getModel();
    }

    public boolean isValidIndex(int index)
    {
        // Reads the source without a lock check. With three children, 0 to 2 are valid and LAST
        // (-1) is not.
        return source.isValidIndex(index);
    }

    public DesignComponent createImmutable()
    {
        checkLock();
        // Copies this component and all descendants now, under the lock. The copy keeps this id,
        // has no parent and skips lock checks on later reads.
        return new DesignComponent(new ImmutableSource(source, true), getId(), false);
    }

    public String toHTML() {
        // Immutable copies return null, since their sources refuse serialization and never call
        // write.
        checkLock();
        return getSource().toHTML();
    }

    /**
     * @return whether child components are supported
     */
    public boolean canHaveChildComponents()
    {
        return getSource().canHaveChildComponents();
    }

    /**
     * @return the maximum number of child components
     */
    public int getMaximumChildComponents()
    {
        return getSource().getMaximumChildComponents();
    }

    /**
     * @return true if a child component could be added now, false if not
     */
    public boolean canAddChildComponent()
    {
        return getSource().canAddChildComponent();
    }


    /**
     * Provides the {@linkplain DesignExpandStrategy}, if any, that's used on this component.
     *
     * @return the (optional) {@linkplain DesignExpandStrategy} used on this component.
     */
    public DesignExpandStrategy getExpandStrategy()
    {
        // Only sources implementing HasDesignExpandStrategy supply a strategy; snapshot sources do
        // not, so copies return null.
        return getSource() instanceof HasDesignExpandStrategy ?
                ((HasDesignExpandStrategy) getSource()).getDesignExpandStrategy() : null;
    }

    public ModelPropertyValidationResult validate(String property, Serializable value)
    {
        return getSource().validate(property, value);
    }

    public DesignComponent getRoot() {
        // Walks parent links recursively, one call per level, until a component without a parent
        // is reached.
        if (isRoot()) {
            return this;
        }
        return getParent().getRoot();
    }

    private void checkLock()
    {
        // Snapshot wrappers skip the check entirely.
        if (checkLock) {
            getModel().checkLock();
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("source class", getClassName())
                .append("source", source)
                .append("design id", id)
                .toString();
    }

    // Read-only snapshot of a source, optionally with its children
    private static class ImmutableSource extends DesignComponentSource
    {
        /**
         * Filled once at construction, in the order of the original's property list.
         */
        private final Map<String, Serializable> properties ;
        private final Map<String, Class<?>> types;
        private final List<String> parentProperties;
        /**
         * Null when the snapshot was taken without children, which makes every hierarchy query
         * throw. A leaf copied with children holds an empty list instead.
         */
        private final List<DesignComponentSource> children;
        /**
         * Points at the copied parent, not the original, so parent links stay inside the snapshot;
         * null for the snapshot's top.
         */
        private final DesignComponentSource parent;

        private ImmutableSource(DesignComponentSource originalSource, boolean includeChildren)
        {
            // A top-level copy has no parent, so the snapshot is cut off from the original's
            // ancestors.
            this(originalSource, includeChildren, null);
        }

        private ImmutableSource(DesignComponentSource originalSource, boolean includeChildren, ImmutableSource parent)
        {
            super(originalSource.getClassName());
            this.parent = parent;

            // Read properties and their types
            Map<String, Serializable> properties = new LinkedHashMap<>();
            Map<String, Class<?>> types = new LinkedHashMap<>();
            List<String> originalProperties = originalSource.getProperties();
            for (String propertyName : originalProperties) {
                // Values are read once; later changes to the original are not seen by the copy.
                properties.put(propertyName, originalSource.getPropertyValue(propertyName));
                types.put(propertyName, originalSource.getPropertyType(propertyName));
            }
            this.properties = Collections.unmodifiableMap(properties);
            // Left unwrapped, but it is never handed out, only read by key.
            this.types = types;

            // Read layout properties
            parentProperties = Collections.unmodifiableList(new ArrayList<>(originalSource.getParentProperties()));

            // Read children (if needed)
            if (includeChildren) {
                List<DesignComponentSource> originalChildren = originalSource.getChildren();
                List<DesignComponentSource> children = new ArrayList<>();
                for (DesignComponentSource originalChildSource : originalChildren) {
                    DesignComponent originalChild = originalChildSource.getComponent();
                    // Children are always copied with their own children, so the whole subtree is
                    // captured, with this copy as their parent.
                    ImmutableSource childSource = new ImmutableSource(originalChildSource, true, this);
                    // Binds the child source to a component
                    new DesignComponent(childSource, originalChild.getId(), false);
                    children.add(childSource);
                }
                this.children = Collections.unmodifiableList(children);
            } else {
                this.children = null;
            }
        }

        @Override
        public Serializable getPropertyValue(String propertyName)
        {
            return properties.get(propertyName);
        }

        @Override
        public void setPropertyValue(String propertyName, Serializable propertyValue)
        {
            throw new UnsupportedOperationException("Immutable source cannot be modified");
        }

        @Override
        public Class<?> getPropertyType(String propertyName)
        {
            return types.get(propertyName);
        }

        @Override
        public List<String> getProperties() {
            // A new list on each call, in the original property order that the linked map keeps.
            return Collections.unmodifiableList(new ArrayList<>(properties.keySet()));
        }

        @Override
        public List<String> getParentProperties()
        {
            return parentProperties;
        }

        @Override
        public List<String> getParentProperties(Class<?> parentClass)
        {
            throw new UnsupportedOperationException("Immutable source does not support this method.");
        }

        @Override
        public List<DesignComponentSource> getChildren()
        {
            checkHierarchyAccess();
            return children;
        }

        @Override
        public int getChildrenCount()
        {
            checkHierarchyAccess();
            return children.size();
        }

        @Override
        public DesignComponentSource getChild(int index)
        {
            checkHierarchyAccess();
            return children.get(index);
        }

        @Override
        public int indexOf(DesignComponentSource child)
        {
            checkHierarchyAccess();
            return children.indexOf(child);
        }

        @Override
        public DesignComponentSource getParent()
        {
            checkHierarchyAccess();
            return parent;
        }

        @Override
        public void write(OutputStream os)
        {
            throw new UnsupportedOperationException("Immutable source cannot be written");
        }

        @Override
        protected boolean canBeSerialized() {
            // Makes toHTML return null instead of calling write.
            return false;
        }

        @Override
        public boolean canHaveChildComponents() {
            // children being null means we only have a source without children
            return children != null;
        }

        @Override
        public boolean canAddChildComponent() {
            // A snapshot never takes new children.
            return false;
        }

        @Override
        public int getMaximumChildComponents() {
            // Equals the current child count, so a snapshot reports itself as full.
            return children.size();
        }

        private void checkHierarchyAccess()
        {
            // Only a snapshot taken without children reaches this; one copied with children passes
            // even when it is a leaf.
            if (children == null) {
                throw new DesignInvalidState("This immutable source is designed to contain no children or " +
                        "parent relations.");
            }
        }
    }
}
