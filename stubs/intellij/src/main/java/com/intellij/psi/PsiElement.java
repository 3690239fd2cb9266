// Stand-in for the IntelliJ Platform: an element of the program structure: a file, directory, class, member or piece of text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
    Project getProject();

    PsiElement getParent();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiFile getContainingFile();

    String getText();

    boolean isWritable();

    /**
     * Adds a copy of the element as the last child and returns the copy.
     */
    PsiElement add(PsiElement element);

    PsiElement addAfter(PsiElement element, PsiElement anchor);

    PsiElement addBefore(PsiElement element, PsiElement anchor);

    void delete();

    void deleteChildRange(PsiElement first, PsiElement last);
}
