// Stand-in for the IntelliJ Platform: a piece of text in the PSI text tree (white space, tokens, code not modelled).
package com.intellij.psi.impl;

public class LeafElement extends TreeElement {
    String text;

    public LeafElement(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    TreeElement copy() {
        return new LeafElement(text);
    }
}
