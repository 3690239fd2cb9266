/*
 * Edits a Date property with a reused SwingX date picker whose format comes from
 * DatePropertyRenderer, so shown and edited dates read alike; any action event from the picker
 * ends editing.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.designer.intellij.properties.DesignerProperty;
import com.vaadin.designer.intellij.properties.renderer.DatePropertyRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Date Property editor.
 */
public class DatePropertyEditor extends PropertyEditor {

    private final JXDatePicker datePicker = new JXDatePicker();

    public DatePropertyEditor() {
        datePicker.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireEditingDone();
            }
        });
        datePicker.setFormats(DatePropertyRenderer.getDateFormat());
    }

    @Override
    public Object getValue() {
        return datePicker.getDate();
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The cast needs the property value to be a Date or null.
        datePicker.setDate((Date) property.getValue());
        return datePicker;
    }
}
