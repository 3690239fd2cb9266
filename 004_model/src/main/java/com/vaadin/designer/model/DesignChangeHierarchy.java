package com.vaadin.designer.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents changes of the component hierarchy in the design model.
 */
public abstract class DesignChangeHierarchy extends DesignChange
{
    /**
     * Convenience predefined index meaning the last position among the parent's children.
     */
    public static final int LAST = -1;

    /**
     * An index of -1 (LAST) means the end of the parent's children rather than a real position.
     */
    private final int index;
    /**
     * A null parent is what marks a root change; see isRoot.
     */
    private final DesignComponent parent;

    /**
     * Constructor used to create root node.
     * @param root the new component.
     */
    DesignChangeHierarchy(DesignComponent root)
    {
        // A root has no parent, so its index is always LAST (-1).
        this(root, null, -1);
    }

    /**
     * Constructor used for adding non-root node.
     *
     * @param component the new component.
     * @param parent component logical structure parent.
     */
    DesignChangeHierarchy(DesignComponent component, DesignComponent parent)
    {
        this(component, parent, -1);
    }

    /**
     * Constructor used for adding non-root node.
     *
     * @param component the new component.
     * @param parent component logical structure parent.
     * @param index component index among parent's children.
     */
    DesignChangeHierarchy(DesignComponent component, DesignComponent parent, int index)
    {
        // The parent and index are stored without being checked against each other, so a non-null
        // parent may come with LAST.
        super(component);
        this.parent = parent;
        this.index = index;
    }

    /**
     * Convenience for root addition/removal check.
     *
     * @return true if it's a root component changed
     */
    public boolean isRoot()
    {
        // Only the absence of a parent decides this; the index is not consulted.
        return parent == null;
    }

    /**
     * The position index that targets the component within the parent.
     *
     * @return the component index within its parent.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * The parent component within which it was changed.
     *
     * @return the component parent within which it was changed; may be null for root nodes.
     */
    public DesignComponent getParent()
    {
        return parent;
    }

    @Override
    public String toString() {
        // A root change prints a null parent instead of failing on the missing parent.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("component", getComponent().getClassName())
                .append("parent", getParent() != null ? getParent().getClassName() : null)
                .append("index", getIndex())
                .build();
    }
}
