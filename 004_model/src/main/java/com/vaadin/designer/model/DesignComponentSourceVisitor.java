/*
 * Source visitor whose parent callback, by default, calls the plain per-source callback.
 */
package com.vaadin.designer.model;

public abstract class DesignComponentSourceVisitor
{
    protected void visitParentSource(DesignComponentSource source)
    {
        visitSource(source);
    }

    protected abstract void visitSource(DesignComponentSource source);
}
