// Stand-in for the IntelliJ Platform: a class reference in code; one made from a qualified name is written with the short name.
package com.intellij.psi.impl;

import com.intellij.psi.PsiJavaCodeReferenceElement;

public class ReferenceElementImpl extends CompositeElement implements PsiJavaCodeReferenceElement {
    private final String qualifiedName;

    /**
     * @param qualifiedName the resolved name, or null to resolve the text in the file
     */
    ReferenceElementImpl(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ReferenceElementImpl(qualifiedName);
    }
}
