// Stand-in for the IntelliJ Platform: a node of the stand-in's PSI text tree; a file's text is the text of its leaves in order.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public abstract class TreeElement implements PsiElement {
    CompositeElement parent;

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiFile getContainingFile() {
        TreeElement e = this;
        while (e != null && !(e instanceof PsiFile)) {
            e = e.parent;
        }
        return (PsiFile) e;
    }

    @Override
    public Project getProject() {
        PsiFile file = getContainingFile();
        return file == null || file == this ? null : file.getProject();
    }

    @Override
    public boolean isWritable() {
        PsiFile file = getContainingFile();
        return file != null && file != this && file.isWritable();
    }

    /** A deep copy without parent. */
    abstract TreeElement copy();

    void appendText(StringBuilder out) {
        out.append(getText());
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
    public PsiElement add(PsiElement element) {
        throw new IncorrectOperationException("Cannot add to " + this);
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        throw new IncorrectOperationException("Cannot add to " + this);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        throw new IncorrectOperationException("Cannot add to " + this);
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        throw new IncorrectOperationException("Cannot delete in " + this);
    }

    /**
     * Removes this element, and the line break and indent before it.
     */
    @Override
    public void delete() {
        if (parent == null) {
            throw new IncorrectOperationException("Cannot delete a detached element");
        }
        CompositeElement p = parent;
        int index = p.children.indexOf(this);
        if (index > 0 && p.children.get(index - 1) instanceof LeafElement) {
            LeafElement before = (LeafElement) p.children.get(index - 1);
            String text = before.getText();
            int newline = text.lastIndexOf('\n');
            if (newline >= 0 && text.substring(newline).trim().isEmpty()) {
                before.text = text.substring(0, newline);
            }
        }
        p.children.remove(this);
        parent = null;
        p.changed();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getText() + ")";
    }
}
