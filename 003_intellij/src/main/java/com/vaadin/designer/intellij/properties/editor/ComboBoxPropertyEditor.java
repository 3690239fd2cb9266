/*
 * Edits a property by choosing among its accepted values; the model is rebuilt from
 * getAcceptedValues on every getComponent call, and any action event from the combo box ends
 * editing.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.ui.ComboBox;
import com.vaadin.designer.intellij.properties.DesignerProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Combo Box Property editor.
 */
public class ComboBoxPropertyEditor extends PropertyEditor {

    /**
     * Protected so subclasses can reach the shared combo box.
     */
    protected final JComboBox comboBox = new ComboBox();

    public ComboBoxPropertyEditor() {
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireEditingDone();
            }
        });
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // A fresh model per call keeps values from the previously edited property out of the list.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (Object item : property.getProperty().getAcceptedValues()) {
            model.addElement(item);
        }
        comboBox.setModel(model);
        comboBox.setSelectedItem(property.getValue());
        return comboBox;
    }

    @Override
    public Object getValue() {
        return comboBox.getSelectedItem();
    }
}
