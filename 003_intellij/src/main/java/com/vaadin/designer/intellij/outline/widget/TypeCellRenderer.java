/*
 * Renders the outline's type column. A component node shows its wrapper's simple name and icon,
 * and the root shows a fixed design label with the Design icon. One label instance serves every
 * cell, so text and icon are overwritten on each call.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.ui.declarative.Design;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

public class TypeCellRenderer extends JLabel implements TableCellRenderer {

    private static final Icon DESIGN_ICON = DesignerIconLoader
            .getComponentIcon(Design.class.getCanonicalName());

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value returns the label untouched, so it keeps the text and icon of the last
        // rendered cell.
        if (value == null) {
            return this;
        }

        // Nodes are expected to be DefaultMutableTreeNode, as in the name renderer; another node
        // type fails this cast.
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof DesignComponentWrapper) {
            DesignComponentWrapper componentWrapper = (DesignComponentWrapper) userObject;
            setText(componentWrapper.getSimpleName());
            setIcon(componentWrapper.getIcon());
        } else {
            // Design root
            setText(Messages.OUTLINE_DESIGN_NAME);
            setIcon(DESIGN_ICON);
        }

        return this;

    }

}
