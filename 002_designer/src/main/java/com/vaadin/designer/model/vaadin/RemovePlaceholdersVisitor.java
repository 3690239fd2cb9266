/*
 * Called by the base visitor for sources in a hierarchy; each one that is a PlaceholderContainer
 * has its placeholders removed, and sources of any other kind are left unchanged.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

/**
 * 
 * Removes place holders from the hierarchy.
 * 
 *
 */
public class RemovePlaceholdersVisitor extends DesignComponentSourceVisitor {

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof PlaceholderContainer) {
            PlaceholderContainer container = (PlaceholderContainer) source;
            container.removePlaceholders();
        }
    }

}
