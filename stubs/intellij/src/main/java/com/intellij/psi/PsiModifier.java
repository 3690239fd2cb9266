// Stand-in for the IntelliJ Platform: modifier names.
package com.intellij.psi;

public interface PsiModifier {
    String PUBLIC = "public";
    String STATIC = "static";
    String FINAL = "final";
}
