/*
 * In-memory node of a component tree, holding a class name, an ordered list of named property
 * values, its children and a link to its parent. Adding a child goes through checkAdd, which
 * rejects cycles, duplicates, bad indices and children that already have a parent, and then links
 * both directions; removing a child clears its parent link. Every mutation calls markAsDirty. copy
 * makes a deep copy through Java serialization while the parent link is cut, but writing to a
 * stream is unsupported.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignComponentSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

public class DefaultDesignComponentSource extends DesignComponentSource {

    /**
     * Kept in insertion order, so getProperties and getParentProperties report names in that
     * order.
     */
    private final List<Property> properties = new ArrayList<>();
    private final List<DesignComponentSource> children = new ArrayList<>();
    /**
     * Changed only by attach, detach and setParent; null for a root or a detached node.
     */
    private DefaultDesignComponentSource parent;

    protected DefaultDesignComponentSource(String className) {
        super(className);
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        Property property = getPropertyByName(propertyName);
        return property == null ? null : property.getValue();
    }

    @Override
    public Class<?> getPropertyType(String propertyName) {
        Property property = getPropertyByName(propertyName);
        return property == null ? null : property.getType();
    }

    @Override
    public List<String> getProperties() {
        ArrayList<String> list = new ArrayList<>();
        for (Property p : properties) {
            list.add(p.getName());
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public List<String> getParentProperties() {
        List<String> parentProperties = new ArrayList<>();
        for (Property property : properties) {
            if (property.isParentProperty()) {
                parentProperties.add(property.getName());
            }
        }
        return Collections.unmodifiableList(parentProperties);
    }

    /**
     * The parent class is ignored, so this gives the same result as the no-argument form.
     */
    @Override
    public List<String> getParentProperties(Class<?> parentClass) {
        return getParentProperties();
    }

    @Override
    public List<DesignComponentSource> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public DefaultDesignComponentSource getParent() {
        return parent;
    }

    @Override
    public void setPropertyValue(String propertyName, Serializable propertyValue) {
        Property property = getPropertyByName(propertyName);
        // An unknown name is added only when both name and value are non-null, so setting null on
        // a missing property adds nothing. Setting null on an existing property keeps the entry
        // with a null value.
        if (property == null) {
            if (propertyName != null && propertyValue != null) {
                properties.add(new Property(propertyName, propertyValue));
            }
        } else {
            property.setValue(propertyValue);
        }
        // The node is marked dirty even when nothing was stored.
        markAsDirty();
    }

    protected void attachChild(DefaultDesignComponentSource child) {
        // Uses the current size as the index, so the child is appended.
        checkAdd(child, getChildrenCount());
        children.add(child);
        child.parent = this;
        markAsDirty();
    }

    public void addChild(DefaultDesignComponentSource child) {
        attachChild(Objects.requireNonNull(child, "Child cannot be null"));
    }

    /**
     * index may equal the child count to append: with 2 children, indices 0 to 2 are accepted and
     * 3 throws.
     */
    protected void attachChild(DefaultDesignComponentSource child, int index) {
        checkAdd(child, index);
        children.add(index, child);
        child.parent = this;
        markAsDirty();
    }

    public void addChild(DefaultDesignComponentSource child, int index) {
        attachChild(Objects.requireNonNull(child, "Child cannot be null"), index);
    }

    public boolean removeChild(DefaultDesignComponentSource child) {
        return detachChild(child);
    }

    protected boolean detachChild(DefaultDesignComponentSource child) {
        // Matching uses the list's equals lookup; an absent child returns false, but the node is
        // still marked dirty.
        boolean remove = children.remove(child);
        if (remove) {
            child.parent = null;
        }
        markAsDirty();
        return remove;
    }

    @Override
    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public DesignComponentSource getChild(int index) {
        return children.get(index);
    }

    @Override
    public int indexOf(DesignComponentSource child) {
        return children.indexOf(child);
    }

    @Override
    public void write(OutputStream os) throws IOException {
        throw new UnsupportedOperationException("DefaultDesignComponentSource does not support serialization.");
    }

    @Override
    protected boolean canBeSerialized() {
        return false;
    }

    @Override
    public boolean canHaveChildComponents() {
        return true;
    }

    @Override
    public boolean canAddChildComponent() {
        return true;
    }

    @Override
    public int getMaximumChildComponents() {
        // -1 means no limit; ReplaceWith moves every child when it sees -1.
        return -1;
    }

    public DefaultDesignComponentSource copy() {
        // The parent link is cut so the clone does not pull in the enclosing tree through it, and
        // the finally block restores the link whether or not cloning succeeds. The returned clone
        // has a null parent.
        DefaultDesignComponentSource removedParentSource = getParent();
        try {
            setParent(null);
            return SerializationUtils.clone(this);
        } catch (SerializationException e) {
            throw new IllegalStateException("Serializisation of " + this + " failed", e);
        } finally {
            setParent(removedParentSource);
        }
    }

    protected void setParent(DefaultDesignComponentSource parent) {
        this.parent = parent;
    }

    /**
     * Checks, in order, that the child is not this node, not an ancestor, not already a child,
     * that the index is within 0 to the child count, and that the child has no parent; each
     * failure throws IllegalArgumentException.
     */
    private void checkAdd(DefaultDesignComponentSource child, int index) {
        if (child == this) {
            throw new IllegalArgumentException("Can't add a child to itself.");
        } else {
            // Walks up to the root, because adding an ancestor as a child would create a cycle.
            for (DesignComponentSource parent = this.getParent(); parent != null; parent = parent.getParent()) {
                if (child == parent) {
                    throw new IllegalArgumentException("Can't add a child if it's already in the parent tree for this component model.");
                }
            }

            if (children.contains(child)) {
                throw new IllegalArgumentException("The child is already present in this component model.");
            } else if (index < 0 || getChildrenCount() < index) {
                throw new IllegalArgumentException("Can't add child at index " + index);
            } else if (child.getParent() != null) {
                throw new IllegalArgumentException("Children is already added to a parent.");
            }
        }
    }

    /**
     * Linear search by exact name; a null name matches nothing and gives null.
     */
    private Property getPropertyByName(String name) {
        for (Property p : properties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Name and value pair; the type comes from the value's runtime class, so a null value has no
     * type.
     */
    private static class Property implements Serializable {

        private String name;
        private Serializable value;

        public Property(String name, Serializable value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Serializable getValue() {
            return value;
        }

        public void setValue(Serializable value) {
            this.value = value;
        }

        public Class<?> getType() {
            return value == null ? null : value.getClass();
        }

        /**
         * Names with the p_ prefix count as parent properties.
         */
        public boolean isParentProperty() {
            return name.startsWith("p_");
        }
    }
}
