// Stand-in for the IntelliJ Platform: a class, interface or enum, in source or in a library.
package com.intellij.psi;

public interface PsiClass extends PsiElement {
    /** Null for an anonymous class. */
    String getName();

    /** Null for anonymous and local classes. */
    String getQualifiedName();

    PsiModifierList getModifierList();

    boolean hasModifierProperty(String name);

    boolean isInterface();

    boolean isDeprecated();

    PsiReferenceList getExtendsList();

    PsiField[] getFields();

    PsiField[] getAllFields();

    PsiMethod[] getMethods();

    PsiElement getLBrace();

    PsiElement getRBrace();
}
