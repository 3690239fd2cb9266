package com.vaadin.designer.services.model;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.LocalService;

/**
 * Service holding a model to work on.
 * <p>
 * The model interaction methods, {@link #getModel()} and
 * {@link #setModel(Object)}, share a type variance with the service. When
 * sharing services outside the SPI, one should beware of casting and thread
 * safety.
 * 
 * @param <MODEL>
 *            the model type interacted with
 */
@LocalService
public interface ModelService<MODEL> extends Service {

    /**
     * Get the model used by this service.
     * 
     * @return the model of this service
     */
    MODEL getModel();

    /**
     * Set the model for this service to work on.
     * 
     * @param model
     *            the model to set
     */
    void setModel(MODEL model);

    /**
     * Check whether we have a model instance set.
     * 
     * @return {@code true} if a model is set, {@code false} otherwise
     */
    boolean hasModel();
}
