package com.vaadin.designer.services.theme;

/**
 * Theme change listeners.
 */
public interface ThemeChangeListener {

    /**
     * Called when the theme name is changed.
     *
     * @param newTheme
     *            the new theme name
     */
    void themeChanged(String newTheme);
}
