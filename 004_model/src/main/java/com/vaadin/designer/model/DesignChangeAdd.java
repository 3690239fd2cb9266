package com.vaadin.designer.model;

/**
 * Change for component hierarchy addition.
 */
public final class DesignChangeAdd extends DesignChangeHierarchy
{
    // HTML snippet of the added component
    private final String snippet;

    /**
     * Constructor used to create root node.
     * @param root the new component.
     */
    public DesignChangeAdd(DesignComponent root)
    {
        // A null parent marks a root addition, and -1 is the LAST position.
        this(root, null, -1);
    }

    public DesignChangeAdd(DesignComponent component, DesignComponent parent)
    {
        // Index -1 (LAST) places the component after the parent's existing children.
        this(component, parent, -1);
    }

    public DesignChangeAdd(DesignComponent component, DesignComponent parent, int index)
    {
        // The HTML is taken now, while the component is in its pre-change state, and it requires
        // the model lock through toHTML.
        this(component, parent, index, component.toHTML());
    }

    /**
     * Used internally for keeping the snippet already at hand.
     */
    DesignChangeAdd(DesignComponent component, DesignComponent parent, int index, String snippet) {
        // The snippet is stored as given and may be null, for example when the source cannot be
        // serialized.
        super(component, parent, index);
        this.snippet = snippet;
    }

    String getSnippet() {
        return snippet;
    }

    @Override
    public boolean isRoot()
    {
        return super.isRoot();
    }

    @Override
    public int getIndex()
    {
        return super.getIndex();
    }

    @Override
    public DesignComponent getParent()
    {
        return super.getParent();
    }
}
