// Stand-in for the IntelliJ Platform: a file as program structure.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    /** Null for a file made from text that was never saved. */
    VirtualFile getVirtualFile();

    String getName();

    PsiDirectory getContainingDirectory();
}
