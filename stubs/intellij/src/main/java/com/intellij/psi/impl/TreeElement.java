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
        // Null for a detached element here, while IntelliJ's getProject never gives null.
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
     * Removes this element; the white space around it is merged, keeping at most one blank line.
     */
    @Override
    public void delete() {
        if (parent == null) {
            throw new IncorrectOperationException("Cannot delete a detached element");
        }
        CompositeElement p = parent;
        int index = p.children.indexOf(this);
        p.children.remove(index);
        parent = null;
        TreeElement before = index > 0 ? p.children.get(index - 1) : null;
        TreeElement after = index < p.children.size() ? p.children.get(index) : null;
        if (isBlank(before) && isBlank(after)) {
            String merged = ((LeafElement) before).text + ((LeafElement) after).text;
            ((LeafElement) before).text = limitBlankLines(merged);
            p.children.remove(index);
            after.parent = null;
        } else if (before == null && isBlank(after) && ((LeafElement) after).text.startsWith("\n")) {
            ((LeafElement) after).text = ((LeafElement) after).text.substring(1);
        } else if (isBlank(before) && after != null) {
            LeafElement leaf = (LeafElement) before;
            int newline = leaf.text.lastIndexOf('\n');
            if (newline >= 0) {
                leaf.text = leaf.text.substring(0, newline);
            }
        }
        if (p instanceof ImportListImpl) {
            // The white space around the list lies outside it; inside only that between statements.
            while (!p.children.isEmpty() && isBlank(p.children.get(0))) {
                p.children.remove(0).parent = null;
            }
            while (!p.children.isEmpty() && isBlank(p.children.get(p.children.size() - 1))) {
                p.children.remove(p.children.size() - 1).parent = null;
            }
        }
        p.changed();
    }

    private static boolean isBlank(TreeElement element) {
        return element instanceof LeafElement && ((LeafElement) element).text.trim().isEmpty();
    }

    private static String limitBlankLines(String whitespace) {
        int newlines = 0;
        for (char c : whitespace.toCharArray()) {
            if (c == '\n') {
                newlines++;
            }
        }
        String indent = whitespace.substring(whitespace.lastIndexOf('\n') + 1);
        if (newlines == 0) {
            return whitespace;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < Math.min(newlines, 2); i++) {
            out.append('\n');
        }
        return out.append(indent).toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getText() + ")";
    }
}
