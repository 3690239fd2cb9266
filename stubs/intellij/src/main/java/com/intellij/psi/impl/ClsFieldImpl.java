// Stand-in for the IntelliJ Platform: a field of a compiled class.
package com.intellij.psi.impl;

import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;

public class ClsFieldImpl extends ClsElement implements PsiField {
    private final ClsClassImpl owner;
    private final String name;
    private final ModifierListImpl modifiers;
    private final Object constantValue;

    ClsFieldImpl(ClsClassImpl owner, String name, ModifierListImpl modifiers, Object constantValue) {
        super(owner.project);
        this.owner = owner;
        this.name = name;
        this.modifiers = modifiers;
        this.constantValue = constantValue;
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

    @Override
    public boolean hasModifierProperty(String modifier) {
        return modifiers.hasModifierProperty(modifier);
    }

    @Override
    public Object computeConstantValue() {
        return constantValue;
    }
}
