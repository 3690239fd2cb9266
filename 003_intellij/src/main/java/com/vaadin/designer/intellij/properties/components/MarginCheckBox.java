/*
 * Shows a Vaadin MarginInfo on one checkbox, which is checked only when all four sides are set.
 */
package com.vaadin.designer.intellij.properties.components;

import com.intellij.ui.components.JBCheckBox;
import com.vaadin.shared.ui.MarginInfo;

/**
 * Checkbox used for margins.
 */
public class MarginCheckBox extends JBCheckBox {

    public void setMarginValue(MarginInfo value) {
        setSelected(value.hasAll());
        setText(getMarginText(value));
    }

    // Lists the individual sides only for a partial margin
    private String getMarginText(MarginInfo marginInfo) {
        if (marginInfo.hasAll() || marginInfo.getBitMask() == 0) {
            return "";
        }
        // Sides are listed as top, right, bottom, left, so top and left alone give "[true, false,
        // false, true]".
        return String.format("[%b, %b, %b, %b]", marginInfo.hasTop(), marginInfo.hasRight(),
                marginInfo.hasBottom(), marginInfo.hasLeft());
    }
}
