/*
 * Gathers file names reported through showDialogLater and shows them all in a single
 * version-conflict dialog. Each call adds its file under a lock and restarts a 250 ms timer. When
 * the timer fires, the dialog task is posted to the UI thread, drains the collected names and asks
 * the supplier for the other editors' files at that moment.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.DialogBuilder;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * Warns about designs that are open in editors of different versions of the Designer plugin.
 *
 */
public class ConflictPrevention {

    private static final int SHOWING_DIALOG_DELAY = 250;

    /**
     * Guarded by its own monitor; the dialog task takes a copy and clears it.
     */
    private final Collection<String> files = new ArrayList<>();
    private Timer timer;

    public interface Supplier<T> {

        T get();
    }

    public void showDialogLater(@NotNull String file, final Supplier<Collection<String>> otherEditorFiles) {
        addConflictingOpenFile(file);
        scheduleUITask(new Runnable() {
            @Override
            public void run() {
                showConflictPreventionDialog(getConflictingOpenFiles(), otherEditorFiles.get());
            }
        }, SHOWING_DIALOG_DELAY);
    }

    private void addConflictingOpenFile(String file) {
        synchronized (files) {
            files.add(file);
        }
    }

    private Collection<String> getConflictingOpenFiles() {
        synchronized (files) {
            Collection<String> filesCopy = new ArrayList<>(files);
            files.clear();
            return filesCopy;
        }
    }

    private void scheduleUITask(final Runnable runnable, int delay) {
        // Cancelling the pending timer debounces the calls: three calls 100 ms apart produce one
        // dialog about 250 ms after the last, listing all three files joined by commas.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ApplicationManager.getApplication().invokeLater(runnable);
            }
        }, delay);
    }

    private void showConflictPreventionDialog(@NotNull Collection<String> thisEditorFiles,
                                              Collection<String> otherEditorFiles) {
        // The other editors' files are listed one per line, while this editor's files are joined
        // with commas.
        String otherFiles = String.join("\n", otherEditorFiles);
        String thisFiles = String.join(", ", thisEditorFiles);
        String message = Messages.editorVersionConflictMessage(thisFiles, DesignerPluginUtil.getPluginVersion(),
                                                               otherFiles);
        DialogBuilder dialogBuilder = DesignerPluginUtil.createDialogWithWrapTextArea(
                Messages.EDITOR_DESIGN_MULTIPLE_VERIONS_CONFLICT_TITLE, message);
        dialogBuilder.addOkAction();
        dialogBuilder.show();
    }
}
