package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignModel;

/**
 * Interface that provides access to component Id.
 */
public interface ComponentIdProvider {

    /**
     * Returns component id.
     *
     * @return The component id
     */
    public DesignModel.DesignComponentId getComponentId();
}
