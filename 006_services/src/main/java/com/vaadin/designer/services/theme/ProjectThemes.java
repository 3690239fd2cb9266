package com.vaadin.designer.services.theme;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.apache.commons.collections4.IterableUtils;

/**
 * Project Themes collection.
 * <p>
 * Contains the built-in themes available in the Designer, and themes that this
 * project has available.
 * <p>
 * User themes are sorted alphabetically.
 */
public class ProjectThemes {

    private static final String DEFAULT_THEME = "valo";

    /**
     * Fixed-size list: its order sets the fallback in getDefaultTheme, and it is returned
     * directly, so callers can replace entries but not add or remove them.
     */
    private final Collection<String> builtInThemes = Arrays.asList("valo",
            "runo", "reindeer");
    /**
     * TreeSet keeps user themes sorted and unique and rejects null names.
     */
    private final Collection<String> userThemes = new TreeSet<>();
    private String preferredTheme = DEFAULT_THEME;

    /**
     * Get themes built in to the framework.
     *
     * @return collection of themes
     */
    public Collection<String> getBuiltInThemes() {
        return builtInThemes;
    }

    /**
     * Get themes found in this project (i.e. user-created themes).
     * The returned collection is an unmodifiable view.
     *
     * @return collection of themes
     */
    public Collection<String> getUserThemes() {
        return Collections.unmodifiableCollection(userThemes);
    }

    /**
     * Add an user theme. Built-in themes may not be added as "user themes".
     *
     * @param themeName
     *            the user theme name to add
     * @return {@code true} if the theme was added, {@code false} if the theme
     *         already exists or is a built-in theme
     */
    public boolean addUserTheme(String themeName) {
        // Built-in names are checked first so a user theme can never shadow one.
        return !builtInThemes.contains(themeName) && userThemes.add(themeName);
    }

    /**
     * Set preferred theme to be used.
     * <p>
     * Preferred theme is used primarily. Initially set to Valo; if set to
     * {@code null}, the first user theme or else the first built-in theme is
     * used.
     * 
     * @param theme
     *            theme to set preferred
     */
    public void setPreferredTheme(String theme) {
        preferredTheme = theme;
    }

    /**
     * Get the default theme for this project. Defaults to Valo.
     * 
     * @return default project theme
     */
    public String getDefaultTheme() {
        // Fallback order is preferred theme, then the alphabetically first user theme, then the
        // first built-in theme, e.g. with no preference and user themes "b" and "a" this gives
        // "a".
        if (preferredTheme != null) {
            return preferredTheme;
        }
        if (!userThemes.isEmpty()) {
            return IterableUtils.get(userThemes, 0);
        }

        if (!builtInThemes.isEmpty()) {
            return IterableUtils.get(builtInThemes, 0);

        }
        // Reached only if the built-in list is empty, which the fixed list above prevents.
        return DEFAULT_THEME;
    }

    /**
     * Check if given theme name is found in this theme collection as user or
     * built-in theme.
     * 
     * @param theme
     *            theme name to check for
     * @return {@code true} if either user or built in theme, {@code false}
     *         otherwise
     */
    public boolean contains(String theme) {
        return userThemes.contains(theme) || builtInThemes.contains(theme);
    }
}
