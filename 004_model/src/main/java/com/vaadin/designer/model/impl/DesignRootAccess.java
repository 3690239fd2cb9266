/*
 * Reads and replaces the root source of a design tree.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignComponentSource;

public interface DesignRootAccess<SOURCE extends DesignComponentSource> {

    SOURCE getRoot();

    void setRoot(SOURCE root);


}
