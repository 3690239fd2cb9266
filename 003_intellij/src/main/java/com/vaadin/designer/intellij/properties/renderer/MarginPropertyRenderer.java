package com.vaadin.designer.intellij.properties.renderer;

import com.vaadin.designer.intellij.properties.components.MarginCheckBox;
import com.vaadin.shared.ui.MarginInfo;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom renderer for margins (a MarginInfo bit mask): checked when every side has a margin, with
 * the sides listed when only some have one.
 */
public class MarginPropertyRenderer implements TableCellRenderer {

    /**
     * One check box serves every cell and is set again on each call.
     */
    private final MarginCheckBox checkBox = new MarginCheckBox();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Values other than Integer, null among them, count as mask 0, meaning no side has a
        // margin.
        checkBox.setMarginValue(new MarginInfo(value instanceof Integer ? (Integer) value : 0));
        checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return checkBox;
    }
}
