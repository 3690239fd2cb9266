/*
 * Sets each visited component's NAME property to the local id that the DesignContext holds for its
 * Vaadin component.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.declarative.DesignContext;

/** Set the component name according to the context */

public class SetNamePropertyVisitor extends DesignComponentSourceVisitor {

    private final DesignContext context;

    public SetNamePropertyVisitor(DesignContext context) {
        this.context = context;
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        // Every visited source is expected to be a VaadinComponentSource, or this cast throws.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        String name = context.getComponentLocalId(vaadinSource
                .getVaadinComponent());
        // The id is written exactly as returned, without the null or empty checks the other
        // visitors apply.
        vaadinSource.setPropertyValue(
                com.vaadin.designer.ui.info.properties.Properties.NAME
                        .getName(), name);
    }

}
