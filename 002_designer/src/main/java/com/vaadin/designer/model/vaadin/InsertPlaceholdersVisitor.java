/*
 * Asks each visited source that is a PlaceholderContainer to insert its placeholders and skips all
 * other sources.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

public class InsertPlaceholdersVisitor extends DesignComponentSourceVisitor {

    protected void visitSource(DesignComponentSource source) {
        if (source instanceof PlaceholderContainer) {
            PlaceholderContainer container = (PlaceholderContainer) source;
            container.insertPlaceholders();
        }
    }
}
