/*
 * Design source for GenericAddon. It reports the wrapped add-on's class name as its own and copies
 * the CONTENT property into the component's inner HTML.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.ui.info.properties.Properties;

import java.io.Serializable;

/**
 * Source for GenericAddon.
 */
@SourceClass(GenericAddon.class)
public class GenericAddonSource extends VaadinComponentSource {

    public GenericAddonSource(VaadinDesignComponentSourceFactory factory,
            GenericAddon component) {
        super(factory, component);
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        // The value is stored first. A CONTENT value is then pushed to the component and must be a
        // String, otherwise the cast throws ClassCastException.
        super.setPropertyValue(propertyName, propertyValue);
        if (Properties.CONTENT.getName().equals(propertyName)) {
            getVaadinComponent().setInnerHTML((String) propertyValue);
        }
    }

    @Override
    protected GenericAddon getVaadinComponent() {
        return (GenericAddon) super.getVaadinComponent();
    }

    @Override
    public String getClassName() {
        return getVaadinComponent().getAddonClassName();
    }

}
