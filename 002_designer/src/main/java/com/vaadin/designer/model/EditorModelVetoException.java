/*
 * Exception that records the ComponentChange being refused, readable through getEvent. When the
 * stored message text is null or empty, getMessage and getLocalizedMessage return a generic text
 * built from that change and the simple class name of the cause. For example, the third
 * constructor copies the cause's own message, so a cause with no message gets the generic text
 * instead.
 */
package com.vaadin.designer.model;

import org.apache.commons.lang3.StringUtils;

public class EditorModelVetoException extends Exception {

    private final ComponentChange change;

    public EditorModelVetoException(ComponentChange change, String localizedMessage) {
        super(localizedMessage);
        this.change = change;
    }

    public EditorModelVetoException(ComponentChange change, String messsage, Throwable cause) {
        super(messsage, cause);
        this.change = change;
    }

    public EditorModelVetoException(ComponentChange event, Throwable cause) {
        super(cause.getMessage(), cause);
        this.change = event;
    }

    public ComponentChange getEvent() {
        return change;
    }

    @Override
    public String getLocalizedMessage() {
        if (StringUtils.isEmpty(super.getLocalizedMessage())) {
            return createGenericMessage();
        }
        return super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        if (StringUtils.isEmpty(super.getMessage())) {
            return createGenericMessage();
        }
        return super.getMessage();
    }

    /**
     * Builds "Can not perform <change>. <CauseSimpleName> was thrown." from the change's toString
     * and getCause().
     */
    protected String createGenericMessage() {
        StringBuilder message = new StringBuilder();
        message.append("Can not perform ").append(change).append(". ")
        .append(getCause().getClass().getSimpleName()).append(" was thrown.");
        return message.toString();
    }
}
