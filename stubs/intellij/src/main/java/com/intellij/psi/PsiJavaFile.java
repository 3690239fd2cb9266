// Stand-in for the IntelliJ Platform: a Java source or class file.
package com.intellij.psi;

public interface PsiJavaFile extends PsiFile {
    PsiClass[] getClasses();

    String getPackageName();

    PsiElement getPackageStatement();

    PsiImportList getImportList();
}
