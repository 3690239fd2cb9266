// Stand-in for the IntelliJ Platform: modifier names.
package com.intellij.psi;

public interface PsiModifier {
    String PUBLIC = "public";
    String PROTECTED = "protected";
    String PRIVATE = "private";
    String STATIC = "static";
    String ABSTRACT = "abstract";
    String FINAL = "final";
}
