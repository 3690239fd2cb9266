package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.ui.Alignment;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Picks a component alignment from the accepted alignments, listed as the properties table shows
 * them, e.g. "MIDDLE_CENTER".
 */
public class ComponentAlignmentPropertyEditor extends ComboBoxPropertyEditor {

    public ComponentAlignmentPropertyEditor() {
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // Values other than Alignment, null among them, are shown as given.
                Object text = value;
                if (value instanceof Alignment) {
                    Alignment alignment = (Alignment) value;
                    // Vertical first, then horizontal, upper-cased, e.g. "middle" and "center"
                    // give "MIDDLE_CENTER".
                    text = (alignment.getVerticalAlignment() + "_" + alignment.getHorizontalAlignment())
                            .toUpperCase();
                }
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }
}
