package com.vaadin.designer.services.theme;

/**
 * Listener for changes of the project theme collection.
 */
public interface ThemesChangeListener {

    /**
     * Called when the theme collection is changed.
     *
     * @param newThemes
     *            the new theme collection, never {@code null}
     */
    public void themesChanged(ProjectThemes newThemes);
}
