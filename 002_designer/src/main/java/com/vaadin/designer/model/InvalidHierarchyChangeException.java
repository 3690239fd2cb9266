/*
 * Checked exception for a rejected hierarchy change, carrying a message and optionally the
 * exception that caused it.
 */
package com.vaadin.designer.model;

public class InvalidHierarchyChangeException extends Exception {

    private static final long serialVersionUID = 6052241979421131983L;

    public InvalidHierarchyChangeException(String msg) {
        super(msg);
    }

    public InvalidHierarchyChangeException(String msg, Exception reason) {
        super(msg, reason);
    }

}
