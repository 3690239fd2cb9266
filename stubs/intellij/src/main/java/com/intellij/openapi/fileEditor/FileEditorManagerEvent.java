// Stand-in for the IntelliJ Platform: the selected editor changed.
package com.intellij.openapi.fileEditor;

import java.util.EventObject;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent extends EventObject {
    private final VirtualFile newFile;

    public FileEditorManagerEvent(FileEditorManager source, VirtualFile newFile) {
        super(source);
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }
}
