// Stand-in for the IntelliJ Platform: a class of a library, read from its class file.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReferenceList;

import java.util.ArrayList;
import java.util.List;

public class ClsClassImpl extends ClsElement implements PsiClass {
    final String qualifiedName;
    final String binaryName;
    final ModifierListImpl modifiers;
    final boolean isInterface;
    final boolean deprecated;
    /** Qualified names of the super class and interfaces. */
    final List<String> superTypes = new ArrayList<>();
    /** Qualified names of the annotations. */
    final List<String> annotations = new ArrayList<>();
    final List<PsiField> fields = new ArrayList<>();
    final List<PsiMethod> methods = new ArrayList<>();
    ClsFileImpl file;
    ClsClassImpl outer;

    ClsClassImpl(Project project, String binaryName, String qualifiedName, ModifierListImpl modifiers,
                 boolean isInterface, boolean deprecated) {
        super(project);
        this.binaryName = binaryName;
        this.qualifiedName = qualifiedName;
        this.modifiers = modifiers;
        this.isInterface = isInterface;
        this.deprecated = deprecated;
    }

    @Override
    public String getName() {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public PsiElement getParent() {
        return outer != null ? outer : file;
    }

    @Override
    public PsiFile getContainingFile() {
        return outer != null ? outer.getContainingFile() : file;
    }

    @Override
    public PsiModifierList getModifierList() {
        return modifiers;
    }

    @Override
    public boolean hasModifierProperty(String name) {
        return modifiers.hasModifierProperty(name);
    }

    @Override
    public boolean isInterface() {
        return isInterface;
    }

    @Override
    public boolean isDeprecated() {
        return deprecated;
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return null;
    }

    @Override
    public PsiField[] getFields() {
        return fields.toArray(new PsiField[0]);
    }

    @Override
    public PsiField[] getAllFields() {
        return ClassIndex.allFields(this);
    }

    @Override
    public PsiMethod[] getMethods() {
        return methods.toArray(new PsiMethod[0]);
    }

    @Override
    public PsiElement getLBrace() {
        return null;
    }

    @Override
    public PsiElement getRBrace() {
        return null;
    }

    @Override
    public String toString() {
        return "ClsClass " + qualifiedName;
    }
}
