/*
 * Edits a component's name as text and adds a button beside the text field that fills in a name
 * derived from the component's id. Clicking the button writes that name into the shared text field
 * and reports editing done straight away, so no Enter is needed. getComponent still runs the
 * inherited handling but returns a panel holding both the field and the button.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.util.ui.UIUtil;
import com.vaadin.designer.intellij.properties.DesignerProperty;
import com.vaadin.designer.intellij.properties.renderer.NamePropertyRenderer;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.ui.info.properties.PropertyUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class NamePropertyEditor extends AbstractTextFieldEditor {

    private final JPanel panel;

    public NamePropertyEditor(DesignComponent component) {
        JButton btn = NamePropertyRenderer.createExportButton();
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The name is derived from the component's id, not from whatever is currently
                // typed in the field.
                String name = PropertyUtil.getToggledName(component.getId());
                textField.setText(name);
                fireEditingDone();
            }
        });
        panel = new JPanel(new BorderLayout());
        // The panel takes the table background so it blends into the property cell, and it is kept
        // out of focus traversal.
        panel.setBackground(UIUtil.getTableBackground());
        panel.setFocusable(false);
        panel.add(textField, BorderLayout.CENTER);
        panel.add(btn, BorderLayout.EAST);
    }

    @Override
    protected String toText(DesignerProperty property) {
        // A null name is shown as an empty field.
        return StringUtils.defaultString((String) property.getValue());
    }

    @Override
    protected String toValue(String text) {
        return text;
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        super.getComponent(property);
        return panel;
    }
}
