package com.vaadin.designer.services.info;

import java.io.Serializable;

/**
 * Result of validating a value for a {@link Property}.
 */
public class PropertyValidationResult implements Serializable {

    private final boolean success;
    private final String message;

    /**
     * Builds a result with no message, so getMessage returns null.
     */
    public PropertyValidationResult(boolean success) {
        this(success, null);
    }

    public PropertyValidationResult(boolean success, String message) {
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
