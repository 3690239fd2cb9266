/*
 * Callback that receives the name of a theme after a change.
 */
package com.vaadin.designer.model;

public interface ThemeChangeListener {
    void themeChanged(String themeName);
}
