/*
 * Stores and reads the Vaadin designer's settings in three places. A license key lives in a file
 * in the user's home directory. Workspace-wide boolean flags live under the "designer" child of
 * the "com.vaadin" instance-scope node. Per-project values live in a project-scoped store
 * qualified "com.vaadin.designer". Project reads build a fresh store through
 * getProjectPreferences, which registers defaults each time, and then read one key. Project writes
 * wrap a single setValue in a PreferencesConsumer and schedule a PreferenceUpdateJob, which later
 * fetches its own store, applies the change and saves it, while instance-scope setters write into
 * the designer node directly.
 */
package com.vaadin.designer.eclipse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vaadin.designer.eclipse.editors.PageSizeActionItem;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.palette.ComponentPaletteView;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.server.ComponentClassGroups;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Utility class for accessing plugin preferences.
 */
public class VisualDesignerPreferences {

    /**
     * Key for the browser errors show preference.
     */
    public static final String PREFERENCES_SHOW_BROWSER_ERRORS = "showBrowserErrors";

    /**
     * Single shared instance handed out by get(); the class has no instance fields, so every value
     * is read from the preference nodes or the license file on each call.
     */
    private static final VisualDesignerPreferences INSTANCE = new VisualDesignerPreferences();

    /**
     * Resolved against the user.home system property by getLicenseFilePath; the leading dot makes
     * it a hidden file on Unix-like systems.
     */
    private static final String LICENSE_FILE_NAME = ".vaadin.designer.developer.license";

    /**
     * Keys used by the project store and the instance-scope designer node; renaming one leaves
     * values already saved under the old key unreachable.
     */
    private static final String PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING = "serverAutomatic";
    private static final String PREFERENCES_DEBUG_MODE = "debugMode";
    private static final String PREFERENCES_ERROR_REPORTING = "errorReporting";
    private static final String PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN = "openPerspectiveForNewDesign";
    private static final String PREFERENCES_PALETTE_COMPONENTS = "paletteComponents";
    private static final String PREFERENCES_PALETTE_FILTER = "paletteFilter";
    private static final String PREFERENCES_PALETTE_VIEW_MODE = "paletteViewMode";
    private static final String PREFERENCES_PAPER_SIZE_PRESETS = "paperSizePresets";
    private static final String PREFERENCES_SERVER_ADDRESS = "serverAddress";
    private static final String PREFERENCES_SERVER_PORT = "serverPort";
    private static final String PREFERENCES_SHOW_PERSPECTIVE_DIALOG = "showPerspectiveDialog";
    private static final String PREFERENCES_THEME = "theme";
    private static final String PREFERENCES_ALWAYS_USE_UTF8 = "alwaysUseUtf8";

    public static VisualDesignerPreferences get() {
        return INSTANCE;
    }

    /**
     * Returns as soon as the job is scheduled, so the change is written later on a job thread, and
     * a read straight after a setter may still see the old value.
     */
    private static void updatePreferences(final IProject project,
            final PreferencesConsumer consumer, final String errorMsg) {
        // Use a WorkspaceJob to make sure that all changes within the job will
        // be batched into a single resource change event
        PreferenceUpdateJob job = new PreferenceUpdateJob(project, consumer,
                errorMsg);
        job.schedule();
    }

    /**
     * Returns the stored license key. Returns an empty string if no key file
     * exists or it cannot be read.
     *
     * @return A developer license key, or an empty string
     * @see #setLicenseKey(String)
     */
    public String getLicenseKey() {
        // The whole file is decoded as UTF-8 and returned untrimmed, so a trailing newline added
        // by another tool stays part of the key.
        Path licensePath = getLicenseFilePath();

        if (licensePath.toFile().exists()) {
            try {
                return new String(Files.readAllBytes(licensePath),
                        StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read failure is reported in the background and treated like a missing file, so
                // callers get an empty string rather than an exception.
                VisualDesignerPluginUtil.handleBackgroundException(e);
                return "";
            }
        }
        return "";
    }

    public ComponentClassGroups getPaletteComponents(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        // The raw stored string is passed to ComponentClassGroups.create; when nothing is stored,
        // the registered default is the empty string.
        return ComponentClassGroups
                .create(preferences.getString(PREFERENCES_PALETTE_COMPONENTS));
    }

    public String getPaletteFilter(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        return preferences
                .getString(PREFERENCES_PALETTE_FILTER);

    }

    /**
     * The stored text is the enum constant name written by setPaletteViewMode; an unset key yields
     * the empty default string, for which valueOf throws, so the method falls back to GRID, as it
     * also does for any name no longer in the enum.
     */
    public ComponentPaletteView.PaletteViewMode getPaletteViewMode(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        try {
            String name = preferences
                    .getString(PREFERENCES_PALETTE_VIEW_MODE);
            return ComponentPaletteView.PaletteViewMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ComponentPaletteView.PaletteViewMode.GRID;
        }
    }

    public List<PageSizeActionItem.SizePreset> getPaperSizePresets(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        // Returns null both when the store does not contain the key and when the stored text is
        // blank; otherwise Gson parses the JSON array into SizePreset objects, using a TypeToken
        // because a plain List.class would lose the element type.
        if (preferences != null && preferences
                .contains(PREFERENCES_PAPER_SIZE_PRESETS)) {
            String json = preferences.getString(
                    PREFERENCES_PAPER_SIZE_PRESETS);
            if (json == null || json.trim().length() == 0) {
                return null;
            } else {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json,
                        new TypeToken<List<PageSizeActionItem.SizePreset>>() {
                        }.getType());
            }
        }
        return null;
    }

    /**
     * Returns null rather than the store's empty-string default when no address is stored, so
     * callers can tell an unset value from an empty one.
     */
    public String getServerAddress(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences != null && preferences
                .contains(PREFERENCES_SERVER_ADDRESS)) {
            return preferences.getString(
                    PREFERENCES_SERVER_ADDRESS);
        }
        return null;
    }

    /**
     * An absent key gives 0 rather than the store's own default.
     */
    public int getServerPort(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences != null
                && preferences.contains(PREFERENCES_SERVER_PORT)) {
            return preferences.getInt(PREFERENCES_SERVER_PORT);
        }
        return 0;
    }

    /**
     * Like getServerAddress, an absent theme yields null rather than an empty string.
     */
    public String getTheme(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences != null
                && preferences.contains(PREFERENCES_THEME)) {
            return preferences.getString(PREFERENCES_THEME);
        }
        return null;
    }

    public boolean isAutomaticServerAddressResolving(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);

        if (preferences != null && preferences.contains(
                PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING)) {
            return preferences.getBoolean(
                    PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING);
        }
        // Without a stored value, the answer comes from the default registered in
        // getProjectPreferences, which is true.
        return preferences.getDefaultBoolean(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING);
    }

    /**
     * Global flags are read from the instance scope, not the project store, so they apply to every
     * project; the second argument is the value used when the key is absent.
     */
    public boolean isDebugMode() {
        return getDesignerEclipsePreferences().getBoolean(
                PREFERENCES_DEBUG_MODE, false);
    }

    public boolean isErrorReportingActive() {
        return getDesignerEclipsePreferences().getBoolean(
                PREFERENCES_ERROR_REPORTING, true);
    }

    public boolean isPerspectiveOpenedForNewDesign() {
        return getDesignerEclipsePreferences().getBoolean(
                PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN, true);
    }

    public boolean isPerspectiveReminderVisible() {
        return getDesignerEclipsePreferences().getBoolean(
                PREFERENCES_SHOW_PERSPECTIVE_DIALOG, true);
    }

    /**
     * Each project setter follows one pattern: the anonymous consumer captures the final parameter
     * and performs a single setValue once the job hands it a store, and the string is the message
     * reported if saving fails.
     */
    public void setAutomaticServerAddressResolving(final IProject project,
            final boolean enabled) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING,
                        enabled);
            }
        };
        updatePreferences(project, consumer,
                "Failed to store auto address resolving");
    }

    public void setBrowserErrorsVisible(final IProject project,
            final boolean visible) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(
                        PREFERENCES_SHOW_BROWSER_ERRORS,
                        visible);
            }
        };
        updatePreferences(project, consumer,
                "Failed to set browser errors visible state");
    }

    /**
     * An unset value falls back to the default registered in getProjectPreferences, which is true.
     */
    public boolean isBrowserErrorsVisible(IProject project) {
        ScopedPreferenceStore prefs = getProjectPreferences(project);
        if (prefs != null && prefs.contains(
                PREFERENCES_SHOW_BROWSER_ERRORS)) {
            return prefs.getBoolean(
                    PREFERENCES_SHOW_BROWSER_ERRORS);
        }
        return prefs
                .getDefaultBoolean(PREFERENCES_SHOW_BROWSER_ERRORS);
    }

    /**
     * The value is put into the designer child node, and synchronizePreferences then flushes the
     * whole com.vaadin node, which includes that child, to its backing store.
     */
    public void setDebugMode(boolean debug) {
        getDesignerEclipsePreferences().putBoolean(PREFERENCES_DEBUG_MODE,
                debug);
        synchronizePreferences();
    }

    /**
     * Puts the flag into the designer node, the same node that isErrorReportingActive reads it
     * back from.
     */
    public void setErrorReportingActive(boolean enabled) {
        getDesignerEclipsePreferences().putBoolean(PREFERENCES_ERROR_REPORTING,
                enabled);
    }

    /**
     * Stores the given license key in a file in user.home. If {@code null} is
     * given as the key, then an empty string is stored.
     *
     * @param key
     *            The license key to store
     */
    public void setLicenseKey(String key) {
        // A null key is stored as an empty file, which getLicenseKey reads back as the same empty
        // string it returns for a missing file.
        if (key == null) {
            key = "";
        }

        Path licensePath = getLicenseFilePath();

        try {
            // CREATE together with TRUNCATE_EXISTING replaces any previous key instead of
            // appending to it; the write happens on the calling thread, unlike the project
            // setters.
            Files.write(licensePath, key.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            VisualDesignerPluginUtil.handleBackgroundException(e);
        }
    }

    public void setPaletteComponents(IProject project,
            final ComponentClassGroups groups) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // A null group set is saved as the empty string, the same value as the registered
                // default, so the getter then passes an empty string to
                // ComponentClassGroups.create.
                prefs.setValue(PREFERENCES_PALETTE_COMPONENTS,
                        groups != null ? groups.toJson() : "");
            }
        };
        updatePreferences(project, consumer, "Failed to save palette groups");
    }

    public void setPaletteFilter(final IProject project,
            final String filter) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_PALETTE_FILTER, filter);
            }
        };
        updatePreferences(project, consumer, "Failed to save palette filter");
    }

    public void setPaletteViewMode(IProject project,
            final ComponentPaletteView.PaletteViewMode viewMode) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // Saved as the constant's name so that getPaletteViewMode can restore it with
                // valueOf.
                prefs.setValue(PREFERENCES_PALETTE_VIEW_MODE,
                        viewMode.name());
            }
        };
        updatePreferences(project, consumer,
                "Failed to save palette view mode");
    }

    public void setPaperSizePresets(final IProject project,
            final List<PageSizeActionItem.SizePreset> presets) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // Serialised with the same plain Gson setup used for the default presets, giving a
                // JSON array that getPaperSizePresets parses back with its TypeToken.
                Gson gson = new GsonBuilder().create();
                prefs.setValue(PREFERENCES_PAPER_SIZE_PRESETS,
                        gson.toJson(presets));
            }
        };
        updatePreferences(project, consumer,
                "Failed to save paper size presets");
    }

    public void setPerspectiveOpenedForNewDesign(boolean open) {
        getDesignerEclipsePreferences().putBoolean(
                PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN, open);
        synchronizePreferences();
    }

    public void setPerspectiveReminderVisible(boolean visible) {
        getDesignerEclipsePreferences().putBoolean(
                PREFERENCES_SHOW_PERSPECTIVE_DIALOG, visible);
        synchronizePreferences();
    }

    public void setServerAddress(final IProject project,
            final String address) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_SERVER_ADDRESS, address);
            }
        };
        updatePreferences(project, consumer, "Failed to save server address");
    }

    public void setServerPort(IProject project, final int port) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_SERVER_PORT, port);
            }
        };
        updatePreferences(project, consumer, "Failed to save server port");
    }

    public void setTheme(IProject project, final String theme) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_THEME, theme);
            }
        };
        updatePreferences(project, consumer, "Failed to save theme");
    }

    /**
     * No default is registered for this key, so an unset value reads as false, the store's
     * built-in boolean default.
     */
    public boolean alwaysUseUtf8Encoding(IProject project) {
        return getProjectPreferences(project)
                .getBoolean(PREFERENCES_ALWAYS_USE_UTF8);
    }

    public void setAlwaysUseUtf8Encoding(IProject project,
            final boolean alwaysUse) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_ALWAYS_USE_UTF8,
                        alwaysUse);
            }
        };
        updatePreferences(project, consumer,
                "Failed to save utf8 encoding preference");
    }

    /**
     * flush writes pending changes of the node and its descendants to the backing store, and sync
     * then reloads it; a failure is reported in the background and not rethrown.
     */
    public void synchronizePreferences() {
        try {
            getVaadinEclipsePreferences().flush();
            getVaadinEclipsePreferences().sync();
        } catch (BackingStoreException e) {
            VisualDesignerPluginUtil.handleBackgroundException(null, IStatus.ERROR,
                    "Failed to syncronize preferences", e);
        }
    }

    /**
     * Designer flags are kept in the child node "designer" under com.vaadin; node creates that
     * child on first use if it does not exist yet.
     */
    private Preferences getDesignerEclipsePreferences() {
        IEclipsePreferences vaadinPrefs = getVaadinEclipsePreferences();
        Preferences designerPrefs = vaadinPrefs.node("designer");
        return designerPrefs;
    }

    /**
     * Returns an absolute path to the license file.
     *
     * @return a {@link Path} instance pointing to the license file
     */
    private Path getLicenseFilePath() {

        // Rebuilt from the user.home system property on each call, so the path does not depend on
        // the workspace or project and is shared by every workspace of the same OS user.
        return FileSystems.getDefault().getPath(System.getProperty("user.home"),
                LICENSE_FILE_NAME);

    }

    /**
     * Get the ScopedPreferenceStore based on the project specific settings.
     */
    public ScopedPreferenceStore getProjectPreferences(IProject project) {
        // A new store is built on every call, so the defaults below are registered again each time
        // and no store object is shared between readers and PreferenceUpdateJob.
        ProjectScope root = new ProjectScope(project);
        ScopedPreferenceStore preferences = new ScopedPreferenceStore(root,
                "com.vaadin.designer");
        preferences.setDefault(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING,
                true);
        preferences.setDefault(PREFERENCES_SHOW_PERSPECTIVE_DIALOG, true);
        preferences.setDefault(PREFERENCES_ERROR_REPORTING, true);
        preferences.setDefault(PREFERENCES_PALETTE_FILTER, "");
        preferences.setDefault(PREFERENCES_PALETTE_COMPONENTS, "");
        preferences.setDefault(PREFERENCES_SHOW_BROWSER_ERRORS, true);

        // Set default value for paper size presets
        List<PageSizeActionItem.SizePreset> presets = new ArrayList<>();
        // With nothing stored, the default is the JSON of three presets: Phone 320 by 568, Tablet
        // 768 by 1024 and Desktop 1440 by 900.
        presets.add(new PageSizeActionItem.SizePreset("Phone", 320, 568));
        presets.add(new PageSizeActionItem.SizePreset("Tablet", 768, 1024));
        presets.add(new PageSizeActionItem.SizePreset("Desktop", 1440, 900));
        preferences.setDefault(PREFERENCES_PAPER_SIZE_PRESETS,
                new GsonBuilder().create().toJson(presets));

        return preferences;
    }

    private IEclipsePreferences getVaadinEclipsePreferences() {
        return InstanceScope.INSTANCE
                .getNode("com.vaadin");
    }

    /**
     * Runs one preference change as a workspace job, keeping the target project, the change to
     * apply and the message to report on failure.
     */
    private static class PreferenceUpdateJob extends WorkspaceJob {
        private final PreferencesConsumer myConsumer;
        private final String myErrorMsg;
        private final IProject myProject;

        PreferenceUpdateJob(IProject project, PreferencesConsumer consumer,
                String errorMsg) {
            super(Messages.Preferences_update_job);
            myProject = project;
            myConsumer = consumer;
            myErrorMsg = errorMsg;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor)
                throws CoreException {
            try {
                // A fresh store is fetched here, on the job thread, so the change is applied to
                // the values stored when the job runs rather than when the setter was called.
                ScopedPreferenceStore preferences = getPreferences();
                if (preferences != null) {
                    myConsumer.accept(preferences);
                    // Saves that synchronize on the same project object run one at a time, and the
                    // existence check skips saving for a project deleted before the job ran, in
                    // which case the applied change is simply dropped.
                    synchronized (myProject) {
                        if (myProject.exists()) {
                            preferences.save();
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException is reported and also returned as the job's ERROR status; a
                // CoreException from the consumer or from save is not caught here and leaves the
                // method.
                VisualDesignerPluginUtil.handleBackgroundException(myProject, IStatus.ERROR, myErrorMsg,
                        e);
                return new Status(IStatus.ERROR, "com.vaadin.designer",
                        IStatus.ERROR, myErrorMsg, e);
            }
            // OK status with no message, returned also when the project no longer exists and
            // nothing was saved.
            return new Status(IStatus.OK, "com.vaadin.designer",
                    IStatus.OK, null, null);
        }

        /**
         * Reached through the shared instance because this nested class is static and has no
         * enclosing instance to call getProjectPreferences on.
         */
        protected ScopedPreferenceStore getPreferences() {
            return VisualDesignerPreferences.get()
                    .getProjectPreferences(myProject);
        }

    }

    /**
     * Callback that applies one change to a store; either exception it throws is handled by
     * runInWorkspace as described there.
     */
    private interface PreferencesConsumer {
        void accept(ScopedPreferenceStore prefs)
                throws IOException, CoreException;
    }
}
