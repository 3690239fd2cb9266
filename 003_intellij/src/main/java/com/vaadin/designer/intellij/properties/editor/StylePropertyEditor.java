/*
 * Edits a style property as plain text, with a browse button that opens a style dialog. The value
 * is shown through toString, with null shown as empty, and typed text is stored unchanged. After
 * OK, the field takes the dialog's result and editing is reported done; cancel changes nothing.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.vaadin.designer.intellij.properties.DesignerProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class StylePropertyEditor extends AbstractTextFieldEditor {

    /**
     * Subclass field initializers run after the superclass constructor, so the inherited textField
     * is already in place to be wrapped here.
     */
    private final TextFieldWithBrowseButton bbTextField = new TextFieldWithBrowseButton(textField);

    public StylePropertyEditor() {
        bbTextField.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 0));
        bbTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showEditDialog();
            }
        });
    }

    @Override
    protected String toText(DesignerProperty property) {
        return Objects.toString(property.getValue(), "");
    }

    @Override
    protected Object toValue(String text) {
        return text;
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        super.getComponent(property);
        return bbTextField;
    }

    private void showEditDialog() {
        // Seeds the dialog with the field's current text, so typing that has not been committed
        // carries into the dialog.
        StylePropertyEditorDialog dialog = new StylePropertyEditorDialog(bbTextField.getTextField(), bbTextField.getText());
        if (dialog.showAndGet()) {
            bbTextField.setText(dialog.getValue());
            fireEditingDone();
        }
    }
}
