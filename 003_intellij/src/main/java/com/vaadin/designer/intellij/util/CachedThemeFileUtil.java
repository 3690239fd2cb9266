package com.vaadin.designer.intellij.util;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Utility class for managing the cached theme file with the service.
 */
public class CachedThemeFileUtil {

    private static final Logger LOGGER = Logger.getInstance(CachedThemeFileUtil.class.getName());
    private static final String THEME_CACHE_FILE = "designer-theme.css";
    private static final String METADATA_FOLDER = ".designer";

    private CachedThemeFileUtil() {}

    /**
     * Invalidates the theme cache file, i.e. removes its stored timestamp and name.
     * @param project The project
     */
    public static void invalidateThemeFile(Project project) {
        PropertiesComponent properties = PropertiesComponent.getInstance(project);
        // Both keys are removed together; a name without a timestamp, or the reverse, is not left
        // behind.
        properties.unsetValue("designer-theme-cache.timestamp");
        properties.unsetValue("designer-theme-cache.name");
    }

    /**
     * Sets the cached theme file contents with given contents and timestamp.
     * @param project The project
     * @param contents The file contents to set
     * @param timestamp Timestamp for the file (both creation and modification)
     */
    public static void setThemeFileContents(final Project project, final byte[] contents, final long timestamp) {
        // UI thread to be able to write in EDT
        runWriteActionInUIThread(new Computable<Object>() {
            @Override
            public Object compute() {
                VirtualFile cache = getOrCreateThemeFile(project);
                try {
                    // Creation and modification times are both set to the given timestamp.
                    cache.setBinaryContent(contents, timestamp, timestamp);
                } catch (IOException e) {
                    // A write failure is only logged; the file keeps whatever contents it had.
                    LOGGER.warn("Failed to invalidate theme cache", e);
                }
                return null;
            }
        });
    }

    /**
     * Gets the cached theme file inside the designer metadata folder.
     * Creates the folder and the file if they don't yet exist.
     * @param project The project
     * @return The cached theme file
     */
    public static VirtualFile getOrCreateThemeFile(Project project) {
        // A failed folder creation returns null here, which makes the next line throw.
        VirtualFile metadataDir = createFileIfNonExistant(project.getBaseDir(), METADATA_FOLDER, true);
        VirtualFile themeFile = metadataDir.findChild(THEME_CACHE_FILE);
        if (themeFile == null || !themeFile.exists()) {
            themeFile = createFileIfNonExistant(metadataDir, THEME_CACHE_FILE, false);
        }
        return themeFile;
    }

    public static boolean themeFileExists(Project project) {
        // Even this check creates the metadata folder if it does not exist yet.
        VirtualFile metadataDir = createFileIfNonExistant(project.getBaseDir(), METADATA_FOLDER, true);
        VirtualFile themeFile = metadataDir.findChild(THEME_CACHE_FILE);
        return themeFile != null && themeFile.exists();
    }

    private static VirtualFile createFileIfNonExistant(final VirtualFile parentFolder, final String fileName, final boolean isFolder) {
        return runWriteActionInUIThread(new Computable<VirtualFile>() {
            @Override
            public VirtualFile compute() {
                // An existing child is returned regardless of type, so a plain file with the
                // folder's name is returned as is.
                VirtualFile child = parentFolder.findChild(fileName);
                if (child != null) {
                    return child;
                }
                try {
                    if (isFolder) {
                        return parentFolder.createChildDirectory(CachedThemeFileUtil.class, fileName);
                    } else {
                        return parentFolder.createChildData(CachedThemeFileUtil.class, fileName);
                    }
                } catch (IOException e) {
                    LOGGER.warn("Failed to create file " + fileName, e);
                    // Callers receive null when creation fails.
                    return null;
                }
            }
        });
    }

    /**
     * Writes must run inside a write action on the UI thread; invokeAndWait makes the result
     * available to the caller.
     */
    private static <T> T runWriteActionInUIThread(final Computable<T> action) {
        final MutableObject<T> result = new MutableObject<T>();
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                T value = ApplicationManager.getApplication().runWriteAction(action);
                result.setValue(value);
            }
        }, ModalityState.defaultModalityState());
        return result.getValue();
    }

}
