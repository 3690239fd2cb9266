// Stand-in for the IntelliJ Platform: a field declared in source.
package com.intellij.psi.impl;

import com.intellij.psi.PsiField;

public class FieldImpl extends CompositeElement implements PsiField {
    private final String name;
    /** The initializer's value when it is a constant expression, else null. */
    private final Object constantValue;
    final ModifierListImpl modifierList;

    FieldImpl(String name, Object constantValue, ModifierListImpl modifierList) {
        this.name = name;
        this.constantValue = constantValue;
        this.modifierList = modifierList;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasModifierProperty(String modifier) {
        return modifierList.hasModifierProperty(modifier);
    }

    @Override
    public Object computeConstantValue() {
        return hasModifierProperty("final") ? constantValue : null;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new FieldImpl(name, constantValue, modifierList);
    }
}
