// Stand-in for the IntelliJ Platform: an extends or implements list.
package com.intellij.psi;

public interface PsiReferenceList extends PsiElement {
    PsiJavaCodeReferenceElement[] getReferenceElements();
}
