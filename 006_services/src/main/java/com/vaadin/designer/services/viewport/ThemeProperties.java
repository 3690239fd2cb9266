/*
 * Gets and sets the editor theme as a string.
 */
package com.vaadin.designer.services.viewport;

public interface ThemeProperties {

    String getTheme();

    void setTheme(String theme);
}
