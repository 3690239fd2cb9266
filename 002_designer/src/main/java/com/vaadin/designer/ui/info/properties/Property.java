package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;

/**
 * A property is a field of a component that may have various type values. The
 * property has a name and a method for getting and setting, as well as
 * <code>Class</code> objects for the property and value types. A property's
 * name is provided either by the class, or typically by a method name.
 * <p>
 * Property instances are typically shared and should be immutable.
 * </p>
 * 
 * @param <T>
 *            the component type that the property belongs to
 * @param <V>
 *            the value type
 */
public interface Property<T extends Component, V> extends
        com.vaadin.designer.services.info.Property<T, V> {

    /**
     * Returns the property name
     * 
     * @return the name of the accessor or field without get/set
     */
    public String getName();

    /**
     * 
     * Returns the component class that this property belongs to
     * 
     * @return the class of the component that the property relates to
     */
    public Class<T> getComponentClass();

    /**
     * 
     * Returns the value class for this property, such as Integer
     * 
     * @return Integer, Color, etc.
     */
    public Class<V> getValueClass();

    /**
     * Tells whether this property concerns the component's parent rather than
     * the component itself.
     * 
     * @return true if this property's value cannot just be mutated, but needs a
     *         new instantiated component
     */
    public boolean isParentProperty();

    /**
     * Returns whether this property has valid value to use for the given
     * component
     * 
     * @param component
     *            the component that is checked
     * @return true if the property applies to the component
     */
    public boolean isValid(Component component);

    /**
     * An iterable of the possible property values.
     * 
     * @return OK to return null
     */
    public Iterable<V> getAcceptedValues();

    /**
     * Get the current property value for the given component.
     * 
     * @return the current value of the property
     */
    public V getValue(T component);

    /**
     * Get a default value for the property.
     * 
     * @return null if there is no default value
     */
    public V getDefaultValue();

}
