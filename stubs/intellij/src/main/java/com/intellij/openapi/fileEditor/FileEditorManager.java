// Stand-in for the IntelliJ Platform: the editors open in a project's editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManager {

    public static FileEditorManager getInstance(Project project) {
        return FileEditorManagerImpl.getImpl(project);
    }

    /**
     * Opens the file with the editors of the providers that accept it, or selects it when open.
     */
    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

    public abstract void closeFile(VirtualFile file);

    public abstract VirtualFile[] getOpenFiles();

    public abstract VirtualFile[] getSelectedFiles();

    public abstract FileEditor[] getSelectedEditors();

    public abstract FileEditor getSelectedEditor(VirtualFile file);

    public abstract FileEditor[] getEditors(VirtualFile file);

    public abstract FileEditor[] getAllEditors(VirtualFile file);
}
