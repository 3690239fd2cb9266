package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.vfs.VirtualFile;
import com.vaadin.designer.services.theme.ProjectThemes;

import java.util.HashMap;
import java.util.Map;

/**
 * IDEA version of {@link ProjectThemes}.
 */
public class IntelliJProjectThemes extends ProjectThemes {

    /**
     * Maps each user theme name accepted by the superclass to its folder.
     */
    private final Map<String, VirtualFile> userThemeToFolderMap = new HashMap<>();

    /**
     * The folder is stored only when super.addUserTheme returns true, so a rejected name leaves
     * the map unchanged.
     */
    public boolean addUserTheme(String name, VirtualFile themeFolder) {
        if (super.addUserTheme(name)) {
            userThemeToFolderMap.put(name, themeFolder);

            return true;
        }

        return false;
    }

    /**
     * Returns null for any name that was never added successfully.
     */
    public VirtualFile getUserThemePath(String name) {
        return userThemeToFolderMap.get(name);
    }

}
