// Stand-in for the IntelliJ Platform: hears of files opened, closed and selected in the editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.EventListener;

public interface FileEditorManagerListener extends EventListener {
    Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER =
            new Topic<>("file editor events", FileEditorManagerListener.class, Topic.BroadcastDirection.TO_PARENT);

    default void fileOpened(FileEditorManager source, VirtualFile file) {
    }

    default void fileClosed(FileEditorManager source, VirtualFile file) {
    }

    default void selectionChanged(FileEditorManagerEvent event) {
    }
}
