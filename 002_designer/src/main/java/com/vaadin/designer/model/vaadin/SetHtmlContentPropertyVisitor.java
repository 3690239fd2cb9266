/*
 * Copies the HTML content held by the designer's design context into the CONTENT property of each
 * visited component that supports that property.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.designer.ui.info.properties.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Visit and set the HTML content for each component (if the correct property is
 * supported).
 * 
 */
public class SetHtmlContentPropertyVisitor extends DesignComponentSourceVisitor {

    private final DesignerDesignContext context;

    public SetHtmlContentPropertyVisitor(DesignerDesignContext context) {
        this.context = context;
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        // Every visited source is expected to be a VaadinComponentSource, or this cast throws.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        String content = context.getHtmlContent(vaadinSource
                .getVaadinComponent());
        // Both checks must pass. A null or empty content string is skipped, and so is a component
        // for which CONTENT is not a valid property.
        if (StringUtils.isNotEmpty(content)
                && Properties.CONTENT.isValid(vaadinSource
                        .getVaadinComponent())) {
            vaadinSource.setPropertyValue(
                    com.vaadin.designer.ui.info.properties.Properties.CONTENT
                    .getName(), content);
        }
    }

    /**
     * Overridden with an empty body, so parent sources get no handling from this visitor.
     */
    @Override
    protected void visitParentSource(DesignComponentSource source) {
    }

}
