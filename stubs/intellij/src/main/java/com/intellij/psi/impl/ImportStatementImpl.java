// Stand-in for the IntelliJ Platform: one import statement.
package com.intellij.psi.impl;

import com.intellij.psi.PsiImportStatement;

public class ImportStatementImpl extends CompositeElement implements PsiImportStatement {
    private final String qualifiedName;
    private final boolean onDemand;
    private final boolean isStatic;

    ImportStatementImpl(String qualifiedName, boolean onDemand, boolean isStatic) {
        this.qualifiedName = qualifiedName;
        this.onDemand = onDemand;
        this.isStatic = isStatic;
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public boolean isOnDemand() {
        return onDemand;
    }

    boolean isStatic() {
        return isStatic;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ImportStatementImpl(qualifiedName, onDemand, isStatic);
    }
}
