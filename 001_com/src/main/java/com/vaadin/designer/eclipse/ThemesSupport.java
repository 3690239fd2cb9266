package com.vaadin.designer.eclipse;

import java.util.Collection;

/**
 * API to interact with built-in themes available in this designer.
 */
public interface ThemesSupport {

    /**
     * Get list of style classes available in currently used built-in theme. List
     * is offered as a collection of strings. Class name is to be used with
     * methods that require style class name.
     * 
     * @return list of style classes
     */
    Collection<String> getBuiltInStyleClasses();

    /**
     * Get list of constants available within a style class in currently used
     * built-in theme. List is offered as a collection of strings. Possible
     * values are to be used with methods that require style constant string.
     * 
     * @param styleClass
     *            style class to look for
     * @return list of style constants for a given style class
     */
    Collection<String> getStyleConstants(String styleClass);

    /**
     * Get value for a style constant of a style class available in currently
     * used built-in theme.
     * 
     * @param styleClass
     *            style class to look for
     * @param styleConstant
     *            style constant to look for
     * @return value of the given constant
     * @see #getBuildInTheme(String)
     * 
     */
    String getStyleValue(String styleClass, String styleConstant);

    /**
     * Get built-in theme by name.
     * 
     * @param name
     *            of a designer built-in theme
     * @return built-in theme
     */
    String getBuildInTheme(String name);

    /**
     * Get a style constant of a style class.
     * 
     * @param styleClass
     *            style class to look for
     * @param styleConstant
     *            style constant to look for
     * @return value of a constant in specific style class
     */
    String getStyleConstant(String styleClass, String styleConstant);

}
