// Stand-in for the IntelliJ Platform: a list.
package com.intellij.ui.components;

import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JBList<E> extends JList<E> {
    public JBList() {
    }

    public JBList(Collection<? extends E> items) {
        super(new DefaultListModel<E>());
        for (E item : items) {
            ((DefaultListModel<E>) getModel()).addElement(item);
        }
    }

    public static <T> DefaultListModel<T> createDefaultListModel(T... items) {
        DefaultListModel<T> model = new DefaultListModel<>();
        for (T item : items) {
            model.addElement(item);
        }
        return model;
    }
}
