/*
 * Called by the base visitor for sources in a hierarchy; each one implementing HasDefaultSize
 * applies its default size, the counterpart of RemoveDefaultSizeVisitor.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

/**
 * Visitor to set default size recursively
 * 
 *
 */
public class SetDefaultSizeVisitor extends DesignComponentSourceVisitor {

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof HasDefaultSize) {
            ((HasDefaultSize) source).setDefaultSize();
        }
    }

}
