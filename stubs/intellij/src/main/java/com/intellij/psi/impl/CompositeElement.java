// Stand-in for the IntelliJ Platform: a PSI element made of child elements; adding and deleting children edits the file.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
    final List<TreeElement> children = new ArrayList<>();

    void addChild(TreeElement child) {
        children.add(child);
        child.parent = this;
    }

    void insertChild(int index, TreeElement child) {
        children.add(index, child);
        child.parent = this;
    }

    @Override
    public String getText() {
        StringBuilder out = new StringBuilder();
        appendText(out);
        return out.toString();
    }

    @Override
    void appendText(StringBuilder out) {
        for (TreeElement child : children) {
            child.appendText(out);
        }
    }

    /** The text of the file before this element. */
    String textBefore() {
        JavaFileImpl file = (JavaFileImpl) (getContainingFile() instanceof JavaFileImpl ? getContainingFile() : null);
        if (file == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        file.appendUntil(this, out);
        return out.toString();
    }

    boolean appendUntil(TreeElement stop, StringBuilder out) {
        for (TreeElement child : children) {
            if (child == stop) {
                return true;
            }
            if (child instanceof CompositeElement) {
                if (((CompositeElement) child).appendUntil(stop, out)) {
                    return true;
                }
            } else {
                child.appendText(out);
            }
        }
        return false;
    }

    @Override
    TreeElement copy() {
        CompositeElement copy = newInstanceForCopy();
        for (TreeElement child : children) {
            copy.addChild(child.copy());
        }
        return copy;
    }

    CompositeElement newInstanceForCopy() {
        return new CompositeElement();
    }

    @Override
    public PsiElement getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public PsiElement getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    private int indexOfChild(PsiElement anchor) {
        int index = children.indexOf(anchor);
        if (index < 0) {
            throw new IncorrectOperationException(anchor + " is not a child of " + this);
        }
        return index;
    }

    @Override
    public PsiElement add(PsiElement element) {
        // Edits need no write action in this stub, while IntelliJ asserts write access before
        // changing the PSI.
        TreeElement copy = ((TreeElement) element).copy();
        addChild(copy);
        changed();
        return copy;
    }

    /**
     * Adds a copy after the anchor on a new line, indented like the anchor's line.
     */
    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        int index = indexOfChild(anchor);
        TreeElement copy = ((TreeElement) element).copy();
        String indent = indentOf((TreeElement) anchor);
        if (anchor instanceof LeafElement && "{".equals(((LeafElement) anchor).text)) {
            indent = indent + "    ";
        }
        String gap = element instanceof com.intellij.psi.PsiMethod ? "\n\n" : "\n";
        insertChild(index + 1, new LeafElement(gap + indent));
        insertChild(index + 2, copy);
        changed();
        return copy;
    }

    /**
     * Adds a copy before the anchor on its own line.
     */
    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        int index = indexOfChild(anchor);
        TreeElement copy = ((TreeElement) element).copy();
        String indent = indentOf((TreeElement) anchor);
        if (anchor instanceof LeafElement && "}".equals(((LeafElement) anchor).text)) {
            indent = indent + "    ";
        }
        String before = ((CompositeElement) this).textBeforeChild(index);
        boolean atLineStart = before.endsWith("\n") || before.matches("(?s).*\\n[ \\t]*");
        if (atLineStart) {
            String trimmed = before.substring(before.lastIndexOf('\n') + 1);
            insertChild(index, new LeafElement(indent.substring(Math.min(indent.length(), trimmed.length()))));
            insertChild(index + 1, copy);
            insertChild(index + 2, new LeafElement("\n" + trimmed));
        } else {
            insertChild(index, new LeafElement("\n" + indent));
            insertChild(index + 1, copy);
            insertChild(index + 2, new LeafElement("\n"));
        }
        changed();
        return copy;
    }

    String textBeforeChild(int index) {
        StringBuilder out = new StringBuilder(textBefore());
        for (int i = 0; i < index; i++) {
            children.get(i).appendText(out);
        }
        return out.toString();
    }

    /** The white space at the start of the line the element starts on. */
    String indentOf(TreeElement element) {
        String before;
        if (element.parent == null) {
            return "";
        }
        before = element.parent.textBeforeChild(element.parent.children.indexOf(element));
        String line = before.substring(before.lastIndexOf('\n') + 1);
        int i = 0;
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
            i++;
        }
        return line.substring(0, i);
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        int from = indexOfChild(first);
        int to = indexOfChild(last);
        for (int i = to; i >= from; i--) {
            children.remove(i).parent = null;
        }
        changed();
    }

    /** Called after a change; the file writes itself. */
    void changed() {
        if (parent != null) {
            parent.changed();
        }
    }
}
