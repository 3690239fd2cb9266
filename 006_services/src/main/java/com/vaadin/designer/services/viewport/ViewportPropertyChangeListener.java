/*
 * Callback that receives the new PropertiesProvider each time ViewPortServiceImpl.setProperties is
 * called.
 */
package com.vaadin.designer.services.viewport;

public interface ViewportPropertyChangeListener {

    void propertiesChanged(PropertiesProvider properties);
}
