// Stand-in for the IntelliJ Platform: a field.
package com.intellij.psi;

public interface PsiField extends PsiElement {
    String getName();

    boolean hasModifierProperty(String name);

    /**
     * The value of a constant field (literals and string concatenations of them), else null.
     */
    Object computeConstantValue();
}
