/*
 * Copies the custom attributes that a Vaadin DesignContext records for each visited component onto
 * its source as ordinary model properties, keyed by attribute name.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.ui.declarative.DesignContext;

import java.util.Map;

/**
 * Visitor to set 'attribute' property for each component.
 */
public class SetAttributePropertyVisitor extends DesignComponentSourceVisitor {

    private final DesignContext context;

    public SetAttributePropertyVisitor(DesignContext context) {
        this.context = context;
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        // Every visited source is expected to be a VaadinComponentSource; any other kind makes
        // this cast throw ClassCastException.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        Map<String, String> attr = context
                .getCustomAttributes(vaadinSource.getVaadinComponent());
        // A component without custom attributes yields null and is skipped. Each entry becomes one
        // property, so an attribute foo=bar sets property foo to bar.
        if (attr != null) {
            for (Map.Entry<String, String> entry : attr.entrySet()) {
                vaadinSource.setPropertyValue(entry.getKey(), entry.getValue());
            }
        }
    }

}
