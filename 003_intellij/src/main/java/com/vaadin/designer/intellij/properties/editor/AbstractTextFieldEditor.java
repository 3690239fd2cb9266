/*
 * Base for editors built on one reused text field: subclasses turn the property into display text
 * and the trimmed text back into a value, and pressing Enter in the field ends editing.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.designer.intellij.properties.DesignerProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Abstract Text Field editor
 */
abstract class AbstractTextFieldEditor extends PropertyEditor {
    protected static final String EMPTY_VALUE = "";
    protected final JTextField textField = new JTextField();

    public AbstractTextFieldEditor() {
        textField.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireEditingDone();
            }
        });
    }

    protected abstract String toText(DesignerProperty property);

    protected abstract Object toValue(String text);

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The field is shared across properties, so its text is replaced on every call.
        textField.setText(toText(property));
        return textField;
    }

    @Override
    public Object getValue() {
        // Trimming happens here, so "  left " reaches toValue as "left".
        return toValue(textField.getText().trim());
    }

}
