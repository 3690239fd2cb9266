package com.vaadin.designer.model;

/**
 * Thrown when an operation is attempted that the current state does not allow.
 */
public class DesignInvalidState extends RuntimeException
{
    /**
     * This is unchecked, so callers are not forced to handle it.
     */
    public DesignInvalidState(String message)
    {
        super(message);
    }
}
