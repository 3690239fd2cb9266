package com.vaadin.designer.intellij.properties.renderer;

import com.vaadin.designer.intellij.util.DesignerIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Custom renderer for the component name: the name with the export button beside it, as the name
 * editor shows them.
 */
public class NamePropertyRenderer implements TableCellRenderer {

    private final DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer();
    private final JPanel panel = new JPanel(new BorderLayout());

    public NamePropertyRenderer() {
        // Added once; the same panel and button serve every cell.
        panel.add(createExportButton(), BorderLayout.EAST);
    }

    /**
     * The button that exports the component to the companion class by giving it a name, or takes
     * the name away.
     */
    public static JButton createExportButton() {
        JButton button = new JButton(DesignerIconLoader.getComponentIcon("exported"));
        // Not focusable, so the button never takes the keyboard focus.
        button.setFocusable(false);
        return button;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) nameRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        // Adding again on each call is harmless: BorderLayout keeps one center component, and
        // DefaultTableCellRenderer returns the same label every time.
        panel.add(label, BorderLayout.CENTER);
        // The panel takes the label's background so the selection color spans the button side as
        // well.
        panel.setBackground(label.getBackground());
        return panel;
    }
}
