/*
 * Watches a theme folder and reacts to edits inside it in two steps. An editor document change
 * under the folder schedules a save one second later. A file content change under the folder
 * schedules a theme refresh 200 ms later, which clears the cached theme file and asks the
 * ThemeService to refresh. Both go through one shared timer, so each new request cancels whatever
 * task is still pending, and a burst of edits collapses into a single action after the last one.
 * The scheduled work is handed to the IntelliJ application's UI queue rather than run on the timer
 * thread.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.vaadin.designer.intellij.util.CachedThemeFileUtil;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ThemeService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

class ThemeFolderListener extends VirtualFileAdapter implements DocumentListener {

    private static final int DOCUMENT_SAVE_DELAY = 1000;
    private static final int REFRESH_THEME_DELAY = 200;

    private final Project project;
    private final VirtualFile themeFolder;
    private final String serviceFactoryId;

    private Timer timer;

    public ThemeFolderListener(Project project, VirtualFile themeFolder, String serviceFactoryId) {
        this.project = project;
        this.themeFolder = themeFolder;
        this.serviceFactoryId = serviceFactoryId;
    }

    /**
     * Only file: URLs count, so other URL schemes are ignored; a URL that cannot be parsed also
     * counts as not local.
     */
    private static boolean isLocalFile(VirtualFile file) {
        try {
            URL url = new URL(file.getUrl());

            return url.getProtocol().equals("file");
        } catch (MalformedURLException ignored) {
            return false;
        }
    }

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
        possiblyTriggerThemeRecompilation(event.getFile());
    }

    private void possiblyTriggerThemeRecompilation(VirtualFile file) {
        if (isInThemeFolder(file)) {
            scheduleThemeRefresh();
        }
    }

    private void scheduleThemeRefresh() {
        scheduleUITask(new Runnable() {
            @Override
            public void run() {
                refreshTheme();
            }
        }, REFRESH_THEME_DELAY);
    }

    private void refreshTheme() {
        // Tells the cache to clean up what it made
        CachedThemeFileUtil.invalidateThemeFile(project);

        ThemeService themeService = ServiceFactory.getService(serviceFactoryId, ThemeService.class);
        themeService.refreshTheme();
    }

    private boolean isInThemeFolder(VirtualFile file) {
        return (themeFolder != null)
                && isLocalFile(file)
                && isFileDescendantOfParent(themeFolder, file);
    }

    /**
     * Walks the ancestors starting at the child's direct parent, so the folder itself never counts
     * as its own descendant. It returns true when an ancestor's path equals the parent's path, and
     * it stops as soon as it meets a folder named "themes", which is checked before the path. For
     * example, with parent /p/themes/t, /p/themes/t/css/a.scss matches at /p/themes/t, but
     * /p/themes/other/a.scss stops at /p/themes.
     */
    private boolean isFileDescendantOfParent(VirtualFile parent, VirtualFile child) {
        VirtualFile childParent = child.getParent();

        while (childParent != null) {
            if (childParent.getName().equals("themes")) {
                break;
            }

            if (childParent.getPath().equals(parent.getPath())) {
                return true;
            }

            childParent = childParent.getParent();
        }

        return false;
    }

    @Override
    public void beforeDocumentChange(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        // Documents without a backing file give null here and are skipped.
        VirtualFile file = FileDocumentManager.getInstance().getFile(event.getDocument());

        if ((file != null) && isInThemeFolder(file)) {
            // A save writes the file, which can then arrive in contentsChanged and schedule the
            // theme refresh.
            scheduleDocumentSave(event.getDocument());
        }
    }

    private void scheduleDocumentSave(final Document document) {
        scheduleUITask(new Runnable() {
            @Override
            public void run() {
                FileDocumentManager.getInstance().saveDocument(document);
            }
        }, DOCUMENT_SAVE_DELAY);
    }

    /**
     * Cancelling the old timer drops its pending task and ends its thread, and a cancelled Timer
     * refuses new tasks, so a fresh one is created. Because saves and refreshes share this timer,
     * a refresh request also cancels a pending save, and the reverse.
     */
    private void scheduleUITask(final Runnable task, int delay) {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts the task; the task itself runs later on the
                // application's UI thread.
                ApplicationManager.getApplication().invokeLater(task);
            }
        }, delay);
    }
}
