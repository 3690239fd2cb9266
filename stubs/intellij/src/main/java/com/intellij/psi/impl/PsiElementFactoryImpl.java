// Stand-in for the IntelliJ Platform: makes detached PSI elements by parsing text.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;

public class PsiElementFactoryImpl implements PsiElementFactory {
    /**
     * A reference to the class, written with its short name.
     */
    @Override
    public PsiJavaCodeReferenceElement createReferenceElementByFQClassName(String qualifiedName, GlobalSearchScope scope) {
        ReferenceElementImpl reference = new ReferenceElementImpl();
        // Only the short name is kept here; IntelliJ writes the qualified name.
        reference.addChild(new LeafElement(qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1)));
        return reference;
    }

    @Override
    public PsiField createFieldFromText(String text, PsiElement context) {
        return (PsiField) JavaParser.parseMember(text, FieldImpl.class);
    }

    @Override
    public PsiMethod createMethodFromText(String text, PsiElement context) {
        return (PsiMethod) JavaParser.parseMember(text, MethodImpl.class);
    }
}
