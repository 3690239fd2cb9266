/*
 * Records one property edit on a component as a fixed pair of values. The constructor reads the
 * property's current value from the component as the old value, stores the requested new value
 * beside it, and keeps both with the property name. toString reports the component's class name,
 * the property name and both values.
 */
package com.vaadin.designer.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Change for component property value modification.
 */
public final class DesignChangeProperty extends DesignChange
{
    private final Serializable newValue;
    private final Serializable oldValue;
    private final String propertyName;

    public DesignChangeProperty(DesignComponent component, String propertyName, Serializable value)
    {
        super(component);
        this.propertyName = propertyName;
        // The old value is read while the change is built, so it must be built before the property
        // is written; built afterwards, old and new would match. The read goes through the
        // component's source, so the model lock check applies here.
        this.oldValue = component.getPropertyValue(propertyName);
        this.newValue = value;
    }

    public Serializable getNewValue()
    {
        return newValue;
    }

    public Serializable getOldValue()
    {
        return oldValue;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("component", getComponent().getClassName())
                .append("name", propertyName)
                .append("value", newValue)
                .append("old", oldValue)
                .build();
    }
}
