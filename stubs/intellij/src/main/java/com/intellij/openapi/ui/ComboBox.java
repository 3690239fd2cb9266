// Stand-in for the IntelliJ Platform: a combo box.
package com.intellij.openapi.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
    }

    public void setMinimumAndPreferredWidth(int width) {
        Dimension preferred = getPreferredSize();
        setMinimumSize(new Dimension(width, getMinimumSize().height));
        setPreferredSize(new Dimension(width, preferred.height));
    }
}
