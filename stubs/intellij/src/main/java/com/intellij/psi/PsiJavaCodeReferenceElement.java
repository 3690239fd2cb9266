// Stand-in for the IntelliJ Platform: a reference to a class in Java code.
package com.intellij.psi;

public interface PsiJavaCodeReferenceElement extends PsiElement {
}
