package com.vaadin.designer.model;

import java.io.Serializable;

/**
 * Result of validating a property value against a component in the model.
 */
public class ModelPropertyValidationResult implements Serializable {

    /**
     * Shared result for a passed check, with a null message; its fields are final, so sharing it
     * changes nothing.
     */
    public static final ModelPropertyValidationResult SUCCESS = new ModelPropertyValidationResult(true, null);

    private final boolean success;
    private final String message;

    /**
     * The message may be null, as it is in SUCCESS.
     */
    public ModelPropertyValidationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
