package com.vaadin.designer.ui.info.properties;

/**
 * Parses string representations to values for a specific component property.
 *
 */
public interface PropertyValueParser<T> {

    /**
     * Checks whether this parser applies to a value class.
     *
     * @param valueClass
     *            the value class
     * @return true if this parser applies to the given value class, false
     *         otherwise
     */
    public boolean appliesTo(Class<?> valueClass);

    /**
     * Checks whether this parser can parse a string.
     *
     * @param str
     *            the string representation
     * @return true if this parser can parse the given string, false otherwise
     */
    public boolean canParse(String str);

    /**
     * Parses a string representation to an object.
     *
     * Should throw an exception if the string does not represent a valid
     * object.
     *
     * @param str
     *            the string representation
     *
     * @throws RuntimeException
     *             if the string cannot be parsed
     *
     * @return the object representation
     */
    public T parse(String str);
}
