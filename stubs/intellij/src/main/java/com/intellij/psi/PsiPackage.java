// Stand-in for the IntelliJ Platform: a Java package.
package com.intellij.psi;

public interface PsiPackage {
    String getQualifiedName();

    PsiClass[] getClasses();
}
