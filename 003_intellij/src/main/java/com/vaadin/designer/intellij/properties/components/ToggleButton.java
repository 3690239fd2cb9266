/*
 * Places a checkbox and an icon label side by side, centered, and exposes only the checkbox's
 * selection state and action events.
 */
package com.vaadin.designer.intellij.properties.components;

import com.intellij.ui.components.JBCheckBox;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Toggle button made of a checkbox and an icon label.
 */
public class ToggleButton extends JPanel {
    private final JBCheckBox cb;
    private final JLabel iconLabel;

    public ToggleButton(Icon icon, boolean selected) {
        // Zero horizontal and vertical gaps keep the icon flush against the checkbox.
        super(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.cb = new JBCheckBox("", selected);
        this.iconLabel = new JLabel(icon);
        add(cb);
        add(iconLabel);
    }

    public void addActionListener(ActionListener listener) {
        this.cb.addActionListener(listener);
    }

    public boolean isSelected() {
        return this.cb.isSelected();
    }
}
