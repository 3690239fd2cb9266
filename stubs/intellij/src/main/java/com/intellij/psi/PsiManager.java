// Stand-in for the IntelliJ Platform: gives the PSI of files and folders.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;

public abstract class PsiManager {
    public static PsiManager getInstance(Project project) {
        return PsiManagerImpl.getImpl(project);
    }

    public abstract PsiDirectory findDirectory(VirtualFile file);

    public abstract PsiFile findFile(VirtualFile file);
}
