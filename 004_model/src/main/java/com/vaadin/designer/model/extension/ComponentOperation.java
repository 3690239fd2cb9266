package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

/**
 * Base class for {@link DesignModelOperation}s that relate to specific
 * components. Each component operation has a ID for the component it applies
 * to, that can for instance be used for named property access, or look up of
 * component in the model. If the ID provider is not set, it will throw an
 * exception when asked for its id.
 */
public abstract class ComponentOperation extends DesignModelOperation implements
        ComponentIdProvider {

    /**
     * Set after construction, for example by Add.invoke, so the target component can be an id that
     * exists only once an earlier operation has run.
     */
    private ComponentIdProvider idProvider;

    @Override
    public final DesignModel.DesignComponentId getComponentId() {
        // Throws NullPointerException if no provider has been set.
        return idProvider.getComponentId();
    }

    /**
     * Sets the id provider to use for this component.
     *
     * @param idProvider
     *            ID provider
     */
    void setComponentIdProvider(ComponentIdProvider idProvider) {
        this.idProvider = idProvider;
    }

}
