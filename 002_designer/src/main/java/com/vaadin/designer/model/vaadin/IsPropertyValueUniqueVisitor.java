/*
 * Walks design sources and records whether any of them already holds the given value for the given
 * property.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

import java.io.Serializable;
import java.util.Objects;

public class IsPropertyValueUniqueVisitor extends DesignComponentSourceVisitor {

    private final String propertyName;
    private final Serializable newValue;
    /**
     * Starts true, and a single match sets it false for good because nothing resets it.
     */
    private boolean isPropertyValueUnique = true;

    public IsPropertyValueUniqueVisitor(String propertyName, Serializable newValue) {
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        // Objects.equals counts two nulls as equal, so a null value matches any source holding
        // null.
        if (source.getProperties().contains(propertyName) && Objects.equals(source.getPropertyValue(propertyName), newValue)) {
            isPropertyValueUnique = false;
        }
    }

    public boolean isPropertyValueUnique() {
        return isPropertyValueUnique;
    }
}
