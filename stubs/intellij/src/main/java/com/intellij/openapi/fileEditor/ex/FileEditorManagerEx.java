// Stand-in for the IntelliJ Platform: the editor area with its windows.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManagerEx extends FileEditorManager {

    public abstract EditorWindow getCurrentWindow();

    public abstract void closeFile(VirtualFile file, EditorWindow window);
}
