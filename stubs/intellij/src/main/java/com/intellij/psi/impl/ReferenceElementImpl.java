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
    public String getQualifiedName() {
        if (qualifiedName != null) {
            return qualifiedName;
        }
        JavaFileImpl file = getContainingFile() instanceof JavaFileImpl ? (JavaFileImpl) getContainingFile() : null;
        return file == null ? getText() : file.resolve(getText());
    }

    @Override
    public String getReferenceName() {
        String text = getText();
        int generic = text.indexOf('<');
        if (generic >= 0) {
            text = text.substring(0, generic);
        }
        return text.substring(text.lastIndexOf('.') + 1).trim();
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ReferenceElementImpl(qualifiedName);
    }
}
