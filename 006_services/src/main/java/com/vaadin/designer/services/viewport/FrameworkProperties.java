/*
 * Gets and sets the VaadinVersion associated with the editor properties.
 */
package com.vaadin.designer.services.viewport;

import com.vaadin.designer.services.VaadinVersion;

public interface FrameworkProperties {

    VaadinVersion getVaadinVersion();

    void setVaadinVersion(VaadinVersion version);
}
