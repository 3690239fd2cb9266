/*
 * Renders the name column of the component outline tree. A component node shows its wrapper's
 * title, plus the exported icon when the wrapper is exported. The root node shows the design name
 * given at construction. Drag-and-drop code sets a drop row and a drop location, and the renderer
 * then draws a blue edge above, below or around that row. The same label instance paints every
 * cell, so its text, icon and border are set again on each call.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.intellij.ui.JBColor;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * A renderer for name column in the {@link ComponentTree}
 */
public class NameCellRenderer extends JLabel implements TreeCellRenderer {

    private static final Icon EXPORTED_ICON = DesignerIconLoader
            .getComponentIcon("exported");

    /**
     * Width in pixels of the drop indicator line, and of the padding on every other side.
     */
    private static final int DROP_BORDER_SIZE = 2;

    private final JBColor DROP_BORDER_COLOR = JBColor.BLUE;
    /**
     * Padding of the same width on all four sides, so rows keep their size and text does not shift
     * when a drop border replaces this one.
     */
    private final Border DEFAULT_BORDER = BorderFactory
            .createEmptyBorder(DROP_BORDER_SIZE, DROP_BORDER_SIZE,
                    DROP_BORDER_SIZE, DROP_BORDER_SIZE);
    /**
     * A 2-pixel blue line on top plus 2-pixel padding on the left, bottom and right. The insets
     * total 2 on each side, matching the default border.
     */
    private final Border BORDER_DROP_ABOVE = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(DROP_BORDER_SIZE, 0, 0, 0,
                    DROP_BORDER_COLOR),
            BorderFactory.createEmptyBorder(0, DROP_BORDER_SIZE,
                    DROP_BORDER_SIZE, DROP_BORDER_SIZE));
    private final Border BORDER_DROP_BELOW = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, DROP_BORDER_SIZE, 0,
                    DROP_BORDER_COLOR),
            BorderFactory.createEmptyBorder(DROP_BORDER_SIZE,
                    DROP_BORDER_SIZE, 0, DROP_BORDER_SIZE));
    private final Border BORDER_DROP = BorderFactory
            .createLineBorder(DROP_BORDER_COLOR, DROP_BORDER_SIZE);

    private final String designName;
    private ComponentTreeDropLocation componentTreeDropLocation = ComponentTreeDropLocation.MIDDLE;
    /**
     * Row under the drag pointer, or null when no drop indicator is shown.
     */
    private Integer dropRow;

    public NameCellRenderer(String designName) {
        this.designName = designName;
    }

    @Override
    public Component getTreeCellRendererComponent(@NotNull JTree tree,
            Object value, boolean selected, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {

        // Assumes every tree node is a DefaultMutableTreeNode; any other node type fails this
        // cast.
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof DesignComponentWrapper) {
            DesignComponentWrapper componentWrapper = (DesignComponentWrapper) userObject;
            setText(componentWrapper.getTitle());
            setIcon(componentWrapper.isExported() ? EXPORTED_ICON : null);
        } else {
            // Design root
            setText(designName);
            setIcon(null);
        }

        // The border is set on every call because one label paints all rows; without this a drop
        // border would carry over to other rows.
        setBorder(getDropBorder(row));
        return this;
    }

    public ComponentTreeDropLocation getComponentTreeDropLocation() {
        return componentTreeDropLocation;
    }

    public void setComponentTreeDropLocation(
            ComponentTreeDropLocation componentTreeDropLocation) {
        this.componentTreeDropLocation = componentTreeDropLocation;
    }

    public Integer getDropRow() {
        return dropRow;
    }

    public void setDropRow(Integer dropRow) {
        this.dropRow = dropRow;
    }

    /**
     * Only the drop row gets an indicator. Example: with dropRow 3 and location BELOW, row 3 gets
     * the bottom line. Every other row gets the default padding, and so does every row when
     * dropRow is null.
     */
    private Border getDropBorder(Integer row) {
        if (row.equals(dropRow)) {
            switch (componentTreeDropLocation) {
            case ABOVE:
                return BORDER_DROP_ABOVE;
            case BELOW:
                return BORDER_DROP_BELOW;
            case MIDDLE:
                return BORDER_DROP;
            }
        }
        return DEFAULT_BORDER;
    }

}
