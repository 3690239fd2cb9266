package com.vaadin.designer.services;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple data holder for the information of a reported error.
 */
public class ReportedError {

    private final String message;

    private final Throwable throwable;
    /**
     * This is either {@link #message}, or {@link Throwable#getMessage()} if
     * {@code message} is {@code null} or empty string.
     */
    private final String effectiveMessage;

    public ReportedError(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
        // Computed once here; a null message with a null throwable throws NullPointerException.
        effectiveMessage = getEffectiveMessage(message, throwable);
    }

    /**
     * This is either {@link #message}, or {@link Throwable#getMessage()} if
     * {@code message} is {@code null} or empty string.
     */
    public String getEffectiveMessage() {
        return effectiveMessage;
    }

    /**
     * {@link #message}, or {@link Throwable#getMessage()} if
     * {@code message} is {@code null} or empty string.
     * 
     * @return The same message as this object was initialized with
     *   (if message is not null and not empty string) or the {@link
     *   Throwable#getMessage()}.
     */
    private static String getEffectiveMessage(String message, Throwable throwable){
    	if(StringUtils.isEmpty(message)){
    		return throwable.getMessage();
    	} else{
    		return message;
    	}
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ReportedError) {
            ReportedError that = (ReportedError) obj;
            // Equality uses the raw message, not the effective one, and compares throwables by
            // message and stack trace rather than identity.
            return Objects.equals(this.message, that.message) &&
                    throwableEquals(this.throwable, that.throwable);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal errors hash the same; the
        // throwable message adds nothing new but keeps that agreement.
        return Objects.hash(message, throwable!=null?throwable.getMessage():"", throwableHashCode(throwable));
    }

    private static boolean throwableEquals(Throwable a, Throwable b){
        if(a==b){
            return true;
        }
        if(a==null || b==null){
            return false;
        }
        return Objects.equals(a.getMessage(), b.getMessage()) &&
               Objects.deepEquals(a.getStackTrace(), b.getStackTrace());
    }

    private static int throwableHashCode(Throwable t){
        // The cast spreads the stack trace into varargs so each frame is hashed, matching the
        // deepEquals check in throwableEquals.
        return t==null?0:Objects.hash((Object[])t.getStackTrace());
    }
}
