// Stand-in for the IntelliJ Platform: a class reference in code; one made from a qualified name is written with the short name.
package com.intellij.psi.impl;

import com.intellij.psi.PsiJavaCodeReferenceElement;

public class ReferenceElementImpl extends CompositeElement implements PsiJavaCodeReferenceElement {
    @Override
    CompositeElement newInstanceForCopy() {
        return new ReferenceElementImpl();
    }
}
