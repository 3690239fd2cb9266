package com.vaadin.designer.services.model;

/**
 * Thrown when an operation tries to add or move a component to an invalid
 * position.
 * <p>
 * This is a checked exception.
 * <p>
 * This should be thrown from cases where the move is not valid but code has no
 * reasonable way to prevent the invalid move from being tried.
 */
public class InvalidHierarchyChangeException extends Exception {

    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 6052241979421131983L;

    /**
     * Construct an exception with a message.
     *
     * @param msg
     *            the message to print out
     */
    public InvalidHierarchyChangeException(String msg) {
        super(msg);
    }

    /**
     * Construct an exception with a message and a reason exception.
     * 
     * @param msg
     *            the message to print out
     * @param reason
     *            the reason as an exception
     */
    public InvalidHierarchyChangeException(String msg, Exception reason) {
        // The reason is kept as the cause, so stack traces show the underlying failure after this
        // message.
        super(msg, reason);
    }
}
