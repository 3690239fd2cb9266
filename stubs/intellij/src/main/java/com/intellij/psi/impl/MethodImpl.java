// Stand-in for the IntelliJ Platform: a method declared in source.
package com.intellij.psi.impl;

import com.intellij.psi.PsiMethod;

public class MethodImpl extends CompositeElement implements PsiMethod {
    private final String name;

    MethodImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new MethodImpl(name);
    }
}
