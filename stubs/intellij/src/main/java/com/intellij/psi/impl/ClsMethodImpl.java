// Stand-in for the IntelliJ Platform: a method of a compiled class.
package com.intellij.psi.impl;

import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;

public class ClsMethodImpl extends ClsElement implements PsiMethod {
    private final ClsClassImpl owner;
    private final String name;

    ClsMethodImpl(ClsClassImpl owner, String name) {
        super(owner.project);
        this.owner = owner;
        this.name = name;
    }

    @Override
    public ClsClassImpl getParent() {
        return owner;
    }

    @Override
    public PsiFile getContainingFile() {
        return owner.getContainingFile();
    }

    @Override
    public String getName() {
        return name;
    }
}
