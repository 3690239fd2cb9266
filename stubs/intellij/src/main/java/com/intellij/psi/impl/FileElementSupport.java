// Stand-in for the IntelliJ Platform: what text files of the PSI share: project, virtual file, writing edits back.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class FileElementSupport {
    static PsiDirectory directoryOf(Project project, VirtualFile file) {
        if (file == null || file.getParent() == null || project == null) {
            return null;
        }
        return PsiManagerImpl.getImpl(project).findDirectory(file.getParent());
    }

    static void write(Project project, VirtualFile file, String text) {
        if (file == null) {
            return;
        }
        try {
            file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IncorrectOperationException("Cannot write " + file, e);
        }
        if (project != null) {
            PsiManagerImpl.getImpl(project).updateStamp(file);
        }
    }
}
