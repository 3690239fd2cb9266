// Stand-in for the IntelliJ Platform: the modifiers and annotations of a declaration, implied modifiers included.
package com.intellij.psi.impl;

import com.intellij.psi.PsiModifierList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModifierListImpl extends CompositeElement implements PsiModifierList {
    final Set<String> modifiers = new LinkedHashSet<>();
    /** The annotation type names as written. */
    final List<String> annotations = new ArrayList<>();

    @Override
    public boolean hasModifierProperty(String name) {
        return modifiers.contains(name);
    }

    @Override
    CompositeElement newInstanceForCopy() {
        ModifierListImpl copy = new ModifierListImpl();
        copy.modifiers.addAll(modifiers);
        copy.annotations.addAll(annotations);
        return copy;
    }
}
