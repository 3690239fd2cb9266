// Stand-in for the IntelliJ Platform: an anonymous class in source.
package com.intellij.psi.impl;

import com.intellij.psi.PsiAnonymousClass;

public class AnonymousClassImpl extends ClassImpl implements PsiAnonymousClass {
    AnonymousClassImpl(ModifierListImpl modifierList) {
        super(null, false, modifierList);
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new AnonymousClassImpl(modifierList);
    }
}
