/*
 * Shows a Vaadin Alignment in a Swing table cell as its vertical and horizontal parts joined by an
 * underscore and upper-cased, through the renderer's setValue hook.
 */
package com.vaadin.designer.intellij.properties.renderer;

import com.vaadin.ui.Alignment;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for ComponentAlignment values.
 *
 */
@SuppressWarnings("serial")
public class ComponentAlignmentPropertyRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        Alignment alignment = (Alignment) value;

        String alignmentText = alignment.getVerticalAlignment() + "_"
                + alignment.getHorizontalAlignment();

        super.setValue(alignmentText.toUpperCase());
    }
}
