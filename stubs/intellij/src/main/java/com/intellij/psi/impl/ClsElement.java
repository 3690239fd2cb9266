// Stand-in for the IntelliJ Platform: an element read from a compiled class; it cannot be edited.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

abstract class ClsElement implements PsiElement {
    final Project project;

    ClsElement(Project project) {
        this.project = project;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getFirstChild() {
        return null;
    }

    @Override
    public PsiElement getLastChild() {
        return null;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public PsiElement add(PsiElement element) {
        throw readOnly();
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        throw readOnly();
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        throw readOnly();
    }

    @Override
    public void delete() {
        throw readOnly();
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        throw readOnly();
    }

    private IncorrectOperationException readOnly() {
        return new IncorrectOperationException("Compiled classes cannot be changed: " + this);
    }

    @Override
    public abstract PsiFile getContainingFile();
}
