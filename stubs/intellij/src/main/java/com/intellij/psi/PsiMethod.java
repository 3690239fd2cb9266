// Stand-in for the IntelliJ Platform: a method or constructor.
package com.intellij.psi;

public interface PsiMethod extends PsiElement {
    String getName();
}
