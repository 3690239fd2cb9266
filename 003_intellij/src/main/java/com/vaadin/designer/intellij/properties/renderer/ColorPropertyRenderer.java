package com.vaadin.designer.intellij.properties.renderer;

import com.vaadin.designer.intellij.properties.components.ColorIndicator;
import com.vaadin.shared.ui.colorpicker.Color;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Custom renderer for colorpicker Color values: a swatch of the color with its RGB components.
 */
public class ColorPropertyRenderer implements TableCellRenderer {

    /**
     * One indicator serves every cell and is set again on each call.
     */
    private final ColorIndicator indicator = new ColorIndicator();
    private final DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Null or non-Color values show as an empty plain cell.
        if (!(value instanceof Color)) {
            return emptyRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }
        // java.awt.Color(int) ignores the alpha bits, so the swatch is always opaque, e.g.
        // 0x80FF0000 shows as full red.
        indicator.setColor(new java.awt.Color(((Color) value).getRGB()));
        indicator.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return indicator;
    }
}
