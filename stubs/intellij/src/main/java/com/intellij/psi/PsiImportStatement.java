// Stand-in for the IntelliJ Platform: an import of a class or of a package on demand.
package com.intellij.psi;

public interface PsiImportStatement extends PsiElement {
    /** The imported class or package name. */
    String getQualifiedName();

    boolean isOnDemand();
}
