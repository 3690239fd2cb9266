/*
 * Keeps the designer's current theme and theme collection in step with the viewport. The current
 * theme lives in the viewport service's properties, not in this class; setTheme writes it there
 * and tells ThemeChangeListeners. Changes from the viewport side, either an editor THEME property
 * change or a viewport properties change, come back through setTheme or refreshTheme. setThemes
 * swaps the ProjectThemes collection, keeps the current theme when the new collection knows it,
 * and then notifies ThemesChangeListeners.
 */
package com.vaadin.designer.services.theme;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.designer.services.viewport.ViewportPropertyChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementation for {@link ThemeService}.
 */
public class ThemeServiceImpl extends AbstractService
        implements ThemeService {

    /**
     * These are plain, unsynchronized lists; adding a listener that equals one already present is
     * rejected.
     */
    private final List<ThemesChangeListener> themesChangeListeners = new ArrayList<>();
    private final List<ThemeChangeListener> themeChangeListeners = new ArrayList<>();
    private ProjectThemes themes = new ProjectThemes();

    private final EditorPropertyListener propertyListener = new EditorPropertyListener() {
        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            if (event.getProperty() == EditorProperty.THEME) {
                // The cast expects the THEME property's new value to be a String, and a null value
                // makes setTheme throw NullPointerException.
                ThemeServiceImpl.this.setTheme((String) event.getNewValue());
            }
        }
    };
    private final ViewportPropertyChangeListener viewportListener = new ViewportPropertyChangeListener() {
        @Override
        public void propertiesChanged(PropertiesProvider properties) {
            // The current theme is announced again even when it has not changed.
            refreshTheme();
        }

    };

    @Override
    protected void setFactoryProvider(ServiceFactoryProvider provider) {
        super.setFactoryProvider(provider);
        // Registration follows the super call because getViewPortService looks the service up
        // through getFactoryId. Nothing here ever unregisters these two listeners.
        getViewPortService().addPropertyChangeListener(viewportListener);
        getViewPortService().getProperties()
                .addEditorPropertyListener(propertyListener);
    }

    @Override
    public void addThemeChangeListener(ThemeChangeListener listener) {
        if (themeChangeListeners.contains(listener)) {
            throw new IllegalArgumentException(
                    "Listener has already been added");
        }
        themeChangeListeners.add(listener);

    }

    @Override
    public void removeThemeChangeListener(ThemeChangeListener listener) {
        // Removing a listener that was never added does nothing.
        themeChangeListeners.remove(listener);

    }

    @Override
    public void addThemesChangeListener(ThemesChangeListener listener) {
        if (themesChangeListeners.contains(listener)) {
            throw new IllegalArgumentException(
                    "Listener has already been added");
        }
        themesChangeListeners.add(listener);
    }

    @Override
    public void removeThemesChangeListener(ThemesChangeListener listener) {
        themesChangeListeners.remove(listener);
    }

    @Override
    public void setTheme(String themeName) {
        Objects.requireNonNull(themeName);
        // The comparison uses the value read back from the viewport properties, so an unchanged
        // name causes no write and no event. When there are no properties, getTheme is null and
        // every name counts as a change.
        if (!themeName.equals(getTheme())) {
            getViewPortService().getProperties().setTheme(themeName);
            fireThemeChangeEvent(themeName);
        }

    }

    @Override
    public void refreshTheme() {
        // The value sent may be null when the viewport has no properties.
        fireThemeChangeEvent(getTheme());
    }

    @Override
    public void setThemes(ProjectThemes themes) {
        this.themes = themes;
        String currentTheme = getTheme();
        // Example: if the current theme is "runo" and the new collection contains runo as a
        // built-in theme, runo stays. If the current theme is "mytheme", the new collection lacks
        // it and its preferred theme is still valo, then getDefaultTheme gives "valo" and that is
        // set.
        if (currentTheme == null || !themes.contains(currentTheme)) {
            currentTheme = themes.getDefaultTheme();
        }
        setTheme(currentTheme);
        // Any theme change event from setTheme is delivered before this collection event.
        fireThemesChangeEvent();
    }

    @Override
    public ProjectThemes getThemes() {
        return themes;
    }

    @Override
    public String getTheme() {
        PropertiesProvider properties = getViewPortService().getProperties();
        // Gives null when the viewport has no properties.
        return properties == null ? null : properties.getTheme();
    }

    private void fireThemeChangeEvent(String newThemeName) {
        for (ThemeChangeListener listener : themeChangeListeners) {
            listener.themeChanged(newThemeName);
        }

    }

    private void fireThemesChangeEvent() {
        for (ThemesChangeListener listener : themesChangeListeners) {
            listener.themesChanged(themes);
        }

    }

    private ViewPortService getViewPortService() {
        // The service is looked up again on each call rather than cached.
        return ServiceFactory.getService(getFactoryId(),
                ViewPortService.class);
    }

}
