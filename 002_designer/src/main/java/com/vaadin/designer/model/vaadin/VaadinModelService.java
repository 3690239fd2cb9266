/*
 * Holds a single DesignModel for the service; hasModel reports whether a non-null one has been
 * set.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.model.ModelService;

public class VaadinModelService extends AbstractService
        implements ModelService<DesignModel> {

    private DesignModel model;

    @Override
    public DesignModel getModel() {
        return model;
    }

    @Override
    public void setModel(DesignModel model) {
        this.model = model;
    }

    @Override
    public boolean hasModel() {
        return model != null;
    }

}
