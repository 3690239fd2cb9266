/*
 * Edits a boolean property with one reused checkbox; each click ends editing at once, and getValue
 * reports the current selection.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.util.ui.UIUtil;
import com.vaadin.designer.intellij.properties.DesignerProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Boolean Property editor.
 */
public class BooleanPropertyEditor extends PropertyEditor {

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanPropertyEditor() {
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireEditingDone();
            }
        });
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The background is set on every call to match the table background.
        checkBox.setBackground(UIUtil.getTableBackground());
        // Only Boolean.TRUE checks the box; null, false or a non-Boolean value leaves it
        // unchecked.
        checkBox.setSelected(Boolean.TRUE.equals(property.getValue()));
        return checkBox;
    }

    @Override
    public Object getValue() {
        return checkBox.isSelected();
    }
}
