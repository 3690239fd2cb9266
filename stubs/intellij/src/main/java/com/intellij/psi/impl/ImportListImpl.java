// Stand-in for the IntelliJ Platform: the import statements of a Java file.
package com.intellij.psi.impl;

import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;

import java.util.ArrayList;
import java.util.List;

public class ImportListImpl extends CompositeElement implements PsiImportList {
    @Override
    public PsiImportStatement[] getImportStatements() {
        List<PsiImportStatement> statements = new ArrayList<>();
        for (TreeElement child : children) {
            if (child instanceof ImportStatementImpl && !((ImportStatementImpl) child).isStatic()) {
                statements.add((PsiImportStatement) child);
            }
        }
        return statements.toArray(new PsiImportStatement[0]);
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ImportListImpl();
    }
}
