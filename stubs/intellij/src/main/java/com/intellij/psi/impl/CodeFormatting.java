// Stand-in for the IntelliJ Platform: the formatting and import clean-up the stand-in does.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;

import java.util.HashSet;
import java.util.Set;

public final class CodeFormatting {
    public static void collapseSpaces(PsiElement element) {
        if (element instanceof LeafElement) {
            LeafElement leaf = (LeafElement) element;
            if (leaf.text.indexOf('\n') < 0) {
                leaf.text = leaf.text.replaceAll("[ \\t]+", " ");
            }
        } else if (element instanceof CompositeElement) {
            for (TreeElement child : ((CompositeElement) element).children) {
                collapseSpaces(child);
            }
        }
    }

    public static void removeRedundantImports(PsiJavaFile file) {
        PsiImportList imports = file.getImportList();
        if (imports == null) {
            return;
        }
        Set<String> used = JavaParser.usedNames(file.getText());
        Set<String> seen = new HashSet<>();
        for (PsiImportStatement statement : imports.getImportStatements()) {
            if (statement.isOnDemand()) {
                continue;
            }
            String qualified = statement.getQualifiedName();
            String simple = qualified.substring(qualified.lastIndexOf('.') + 1);
            // An import stays when any identifier has its simple name, while IntelliJ resolves
            // references instead.
            if (!seen.add(qualified) || !used.contains(simple)) {
                statement.delete();
            }
        }
    }
}
