package com.vaadin.designer.eclipse;

/**
 * Data object -like interface for theme. Name corresponds the designer name
 * for the theme.
 */
public interface Theme {

    /**
     * 
     * @return designer theme name
     */
    public String getName();

}
