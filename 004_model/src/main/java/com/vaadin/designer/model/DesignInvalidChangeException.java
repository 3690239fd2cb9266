/*
 * Checked exception for a design change that cannot be applied, carrying that change. When the
 * stored message is null or empty, both message accessors fall back to a generic text built from
 * the change's toString and, if present, the cause's simple class name.
 */
package com.vaadin.designer.model;

import org.apache.commons.lang3.StringUtils;

public class DesignInvalidChangeException extends Exception
{

    private final DesignChange change;


    public DesignInvalidChangeException(DesignChange change, String message) {
        super(message);
        this.change = change;
    }

    public DesignInvalidChangeException(DesignChange change, String message, Throwable cause) {
        super(message, cause);
        this.change = change;
    }

    public DesignInvalidChangeException(DesignChange change, Throwable cause) {
        // Takes the cause's message, which may be null, in which case the accessors fall back to
        // the generic text; a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
        this.change = change;
    }

    public DesignChange getEvent() {
        return change;
    }


    @Override
    public String getLocalizedMessage()
    {
        if (StringUtils.isEmpty(super.getLocalizedMessage())) {
            return createGenericMessage();
        }
        return super.getLocalizedMessage();
    }

    @Override
    public String getMessage()
    {
        if (StringUtils.isEmpty(super.getMessage())) {
            return createGenericMessage();
        }
        return super.getMessage();
    }

    /**
     * The cause's class name is part of the text when a cause is present.
     */
    protected String createGenericMessage()
    {
        StringBuilder message = new StringBuilder();
        // With no cause the text ends after the change and a period; an IOException cause adds
        // "IOException was thrown.".
        message.append("Can not perform ").append(change).append(". ");
        if (getCause() != null) {
            message.append(getCause().getClass().getSimpleName()).append(" was thrown.");
        }

        return message.toString();
    }
}
