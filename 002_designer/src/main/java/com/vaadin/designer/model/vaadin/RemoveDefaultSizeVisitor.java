/*
 * Called by the base visitor for sources in a hierarchy; each source implementing HasDefaultSize
 * drops its default size, and any other source is passed over.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

/**
 * 
 * Removes default size from the hierarchy.
 * 
 *
 */
public class RemoveDefaultSizeVisitor extends DesignComponentSourceVisitor {

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof HasDefaultSize) {
            ((HasDefaultSize) source).removeDefaultSize();
        }
    }

}
