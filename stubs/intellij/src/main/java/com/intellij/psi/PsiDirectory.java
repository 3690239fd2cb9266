// Stand-in for the IntelliJ Platform: a folder as program structure.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiElement {
    VirtualFile getVirtualFile();

    PsiDirectory[] getSubdirectories();

    PsiDirectory findSubdirectory(String name);

    PsiDirectory createSubdirectory(String name);

    PsiFile findFile(String name);
}
