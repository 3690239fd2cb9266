package com.vaadin.designer.model;

/**
 * Visitor interface for running operations on a design model.
 */
public abstract class DesignComponentVisitor
{
    protected void visitParentComponent(DesignComponent parentComponent) {
        // By default a parent is handled like a leaf; override this to separate the two cases.
        visitComponent(parentComponent);
    }

    protected abstract void visitComponent(DesignComponent component);
}
