/*
 * Describes removing a component from the hierarchy, taking its parent and position from where the
 * component currently sits.
 */
package com.vaadin.designer.model;

/**
 * Change for component hierarchy removal.
 */
public final class DesignChangeRemove extends DesignChangeHierarchy
{

    public DesignChangeRemove(DesignComponent component) {
        // Parent and index are read now, so build this before detaching; a root gets a null parent
        // and index -1.
        super(component, component.getParent(), component.getParent() == null? -1 : component.getParent().indexOf(component));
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
