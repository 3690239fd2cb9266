// Stand-in for the IntelliJ Platform: the imports of a Java file.
package com.intellij.psi;

public interface PsiImportList extends PsiElement {
    /** The class and on-demand imports, not the static ones. */
    PsiImportStatement[] getImportStatements();
}
