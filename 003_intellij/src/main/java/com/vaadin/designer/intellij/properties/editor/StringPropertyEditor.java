/*
 * Edits a string property in a single-line field whose button opens a multi-line text dialog.
 * originalPropertyValue keeps the full value, while the field shows it with newlines removed and
 * is disabled whenever newlines are present. toValue maps unchanged stripped text back to the full
 * value, so a multi-line string that is loaded and saved without edits keeps its line breaks.
 * reset clears the saved value between edits.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.components.JBScrollPane;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.properties.DesignerProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

/**
 * Field editor for {@code String} property.
 */
public class StringPropertyEditor extends AbstractTextFieldEditor {

    private final TextFieldWithBrowseButton bbTextField;
    /**
     * Full value last loaded or set through the dialog. It starts empty and is cleared by reset.
     */
    private String originalPropertyValue = "";

    public StringPropertyEditor() {
        bbTextField = new TextFieldWithBrowseButton(textField);
        // Empty border of 4 px on the left and bottom and none on the top or right.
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
        Object value = property.getValue();
        if (value == null) {
            return "";
        }

        return processOriginalPropertyValue((String) value);
    }

    @Override
    protected Object toValue(String text) {
        // an unchanged single-line form keeps the original multi-line value
        String propertyValue = originalPropertyValue.replace("\n","");
        // For example, an original "a\nb" is shown as "ab": toValue("ab") returns "a\nb", while
        // toValue("abc") returns "abc". Only '\n' is removed, so a '\r' left from "\r\n" stays in
        // the compared text.
        return Objects.equals(propertyValue, text) ? originalPropertyValue : text;
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        super.getComponent(property);
        return bbTextField;
    }

    private void showEditDialog() {
        // Opens with the full stored value, newlines included, rather than the stripped field
        // text.
        EditValueDialog dialog = new EditValueDialog(bbTextField.getTextField(), originalPropertyValue);
        if (dialog.showAndGet()) {
            // The dialog result becomes the new original value. The field then shows its stripped
            // form and is disabled if the result contains newlines.
            bbTextField.setText(processOriginalPropertyValue(dialog.getValue()));
            fireEditingDone();
        }
    }

    /**
     * Saves the original property value and returns it with newline characters removed. The text field
     * is disabled while the value contains newlines.
     * @param originalPropertyValue original property value
     * @return processed property value
     */
    private String processOriginalPropertyValue(String originalPropertyValue) {
        this.originalPropertyValue = originalPropertyValue;

        String propertyValue = originalPropertyValue;
        if (originalPropertyValue.contains("\n")) {
            // Disabling prevents edits to a stripped view; an edited text no longer matches, so
            // toValue would store it without the line breaks.
            textField.setEnabled(false);
            propertyValue = propertyValue.replace("\n","");
        } else {
            textField.setEnabled(true);
        }
        return propertyValue;
    }

    /**
     * Can be called when editing is finished/cancelled to reset the property editor.
     */
    @Override
    public void reset() {
        originalPropertyValue = "";
    }

    private static class EditValueDialog extends DialogWrapper {

        private static final int CHAR_WIDTH = 60;

        private static final int DEFAULT_HEIGHT = 200;

        private final JTextArea textArea = new JTextArea();

        EditValueDialog(Component parent, String value) {
            super(parent, false);
            textArea.setText(value);
            // Moves the caret to the start so the view begins at the top of the text.
            textArea.setCaretPosition(0);
            setTitle(Messages.PROPERTY_EDITOR_TITLE);
            init();
        }

        String getValue() {
            return textArea.getText();
        }

        @Nullable
        @Override
        public JComponent getPreferredFocusedComponent() {
            return textArea;
        }

        @Nullable
        @Override
        protected JComponent createCenterPanel() {
            final JPanel panel = new JPanel(new BorderLayout());
            final JBScrollPane jbScrollPane = new JBScrollPane(textArea);
            // The width fits about 60 characters in the text area's font, and the height is fixed
            // at 200 whatever the text length.
            Dimension size = GuiUtils.getSizeByChars(CHAR_WIDTH, textArea);
            size.height = DEFAULT_HEIGHT;
            jbScrollPane.setPreferredSize(size);
            panel.add(jbScrollPane, BorderLayout.CENTER);
            return panel;
        }
    }
}
