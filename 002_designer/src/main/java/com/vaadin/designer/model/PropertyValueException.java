package com.vaadin.designer.model;

/**
 * Thrown when a property value cannot be set on a component, for example
 * because the value is illegal for it or the setter fails.
 */
public class PropertyValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public PropertyValueException(Throwable cause) {
        // The cause's message becomes this message; cause must not be null.
        super(cause.getMessage(), cause);
    }

}
