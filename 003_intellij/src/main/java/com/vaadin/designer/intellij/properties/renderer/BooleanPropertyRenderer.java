package com.vaadin.designer.intellij.properties.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom renderer for Boolean values: a check box, checked for {@code true}.
 */
public class BooleanPropertyRenderer implements TableCellRenderer {

    /**
     * One check box serves every cell, so each call sets all the state it shows.
     */
    private final JCheckBox checkBox = new JCheckBox();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Null or non-Boolean values show unchecked.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return checkBox;
    }
}
