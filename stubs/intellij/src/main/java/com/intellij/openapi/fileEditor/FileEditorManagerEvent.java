// Stand-in for the IntelliJ Platform: the selected editor changed.
package com.intellij.openapi.fileEditor;

import java.util.EventObject;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent extends EventObject {
    private final VirtualFile oldFile;
    private final FileEditor oldEditor;
    private final VirtualFile newFile;
    private final FileEditor newEditor;

    public FileEditorManagerEvent(FileEditorManager source, VirtualFile oldFile, FileEditor oldEditor,
                                  VirtualFile newFile, FileEditor newEditor) {
        super(source);
        this.oldFile = oldFile;
        this.oldEditor = oldEditor;
        this.newFile = newFile;
        this.newEditor = newEditor;
    }

    public FileEditorManager getManager() {
        return (FileEditorManager) getSource();
    }

    public VirtualFile getOldFile() {
        return oldFile;
    }

    public FileEditor getOldEditor() {
        return oldEditor;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }

    public FileEditor getNewEditor() {
        return newEditor;
    }
}
