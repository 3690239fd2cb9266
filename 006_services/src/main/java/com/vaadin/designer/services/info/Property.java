package com.vaadin.designer.services.info;

import java.io.Serializable;
import java.util.Map;

/**
 * Property of a component that can be edited by the user.
 *
 * @param <T> component type
 * @param <V> property value type
 */
public interface Property<T, V> extends Serializable {
    /**
     * @return Display name of the property
     */
    String getDisplayName();

    /**
     * @return Name of the property
     */
    String getName();

    /**
     * Text for the property's tooltip.
     */
    String getTooltip();

    /**
     * Returns class for which this property is applicable.
     * @return Class of the component for which this 
     * property is a valid property.
     *
     */
    Class<T> getComponentClass();

    /**
     * Check whether this property works with the specified component class.
     * @return True if this property is valid for the given component class.
     */
    boolean isValidClass(Class<? extends T> componentClass);

    /**
     * @return Class of the property value.
     */
    Class<V> getValueClass();
    
    /**
     * Check whether this property is valid for the given component.
     */
    boolean isValid(T component);

    /**
     * Checks whether the given value is correct for this property on the component.
     * @param component
     * @param value
     * @return property validation result
     */
    PropertyValidationResult validate(T component, Serializable value);

    /**
     * Sets the value for property on the component.
     * @param component
     * @param value
     *
     */
    void setValue(T component, Serializable value);
    
    /**
     * Return the value of this property for component
     * @param component
     * @return the property value
     *
     */
    V getValue(T component);

    /**
     *
     * @return Default value of the property for component
     */
    V getDefaultValue();

    /**
     * @return whether this is a parent property
     */
    boolean isParentProperty();

    /**
     * Gets the accepted values for this specific property.
     */
    Iterable<V> getAcceptedValues();
    
    /**
     * Property weight, used to sort properties; bigger is more important.
     * @return "Weight" of the property
     */
    double getWeight();
    
    /**
     * Maps each selectable value to its display label.
     */
    Map<V,String> getOptions();
}
