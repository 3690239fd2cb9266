// Stand-in for the IntelliJ Platform: the modifiers of a class or member, with the implied ones.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
    boolean hasModifierProperty(String name);
}
