/*
 * Wraps the outcome of validating a design: a null exception means valid, otherwise the
 * exception's message is the validation message.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.declarative.DesignException;

public class HtmlSourceValidationResult {

    private final DesignException originalException;

    HtmlSourceValidationResult(DesignException thrown) {
        originalException = thrown;
    }


    public boolean isValid() {
        if (originalException == null)
            return true;
        else
            return false;
    }

    public String getValidationMessage() {
        if (originalException == null) {
            // Callers must check isValid first, because asking a valid result for its message
            // throws.
            throw new IllegalStateException("No exception was thrown when the design was validated, there's no validation message");
        } else {
            return originalException.getMessage();
        }
    }

    public DesignException getExceptionThrown() {
        return originalException;
    }
}
