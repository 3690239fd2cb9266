// Stand-in for the IntelliJ Platform: an extends or implements list: the keyword and the references.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiReferenceList;

import java.util.ArrayList;
import java.util.List;

public class ReferenceListImpl extends CompositeElement implements PsiReferenceList {
    private final String keyword;

    ReferenceListImpl(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public PsiJavaCodeReferenceElement[] getReferenceElements() {
        List<PsiJavaCodeReferenceElement> references = new ArrayList<>();
        for (TreeElement child : children) {
            if (child instanceof ReferenceElementImpl) {
                references.add((PsiJavaCodeReferenceElement) child);
            }
        }
        return references.toArray(new PsiJavaCodeReferenceElement[0]);
    }

    /**
     * Adds a reference: the first one after the keyword, later ones after a comma.
     */
    @Override
    public PsiElement add(PsiElement element) {
        TreeElement reference = ((TreeElement) element).copy();
        if (getReferenceElements().length == 0) {
            children.clear();
            String before = textBefore();
            boolean spaced = before.isEmpty() || Character.isWhitespace(before.charAt(before.length() - 1));
            addChild(new LeafElement((spaced ? "" : " ") + keyword + " "));
        } else {
            addChild(new LeafElement(", "));
        }
        addChild(reference);
        changed();
        return reference;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ReferenceListImpl(keyword);
    }
}
