/*
 * Walks component sources and, for each one whose properties include the content property, hands
 * that string value together with the source's Vaadin component to the design context's
 * setHtmlContent. Parent sources get no separate handling.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.designer.ui.info.properties.Properties;

public class WriteContentToContextVisitor
        extends DesignComponentSourceVisitor {

    private DesignerDesignContext context;

    public WriteContentToContextVisitor(DesignerDesignContext designContext) {
        this.context = designContext;
    }

    protected void visitSource(DesignComponentSource source) {
        // Every visited source must be a VaadinComponentSource, or this cast throws
        // ClassCastException.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        if (vaadinSource.getProperties()
                .contains(Properties.CONTENT.getName())) {
            String content = (String) vaadinSource.getPropertyValue(
                    Properties.CONTENT.getName());
            context.setHtmlContent(content, vaadinSource.getVaadinComponent());
        }
    }

    protected void visitParentSource(DesignComponentSource source) {
    }
}
