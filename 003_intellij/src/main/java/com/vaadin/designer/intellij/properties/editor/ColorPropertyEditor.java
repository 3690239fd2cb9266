/*
 * Edits a Vaadin colorpicker Color through a color swatch with a browse button that opens
 * IntelliJ's color chooser. getComponent loads the property into currentColor and the swatch; a
 * color picked in the chooser updates both and ends editing, and getValue returns currentColor.
 * Colors pass between the Vaadin and AWT types as a packed RGB int.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.ui.ColorChooser;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.properties.DesignerProperty;
import com.vaadin.designer.intellij.properties.components.CheckboxWithBrowseButton;
import com.vaadin.designer.intellij.properties.components.ColorIndicator;
import com.vaadin.shared.ui.colorpicker.Color;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Color Property editor.
 */
public class ColorPropertyEditor extends PropertyEditor {
    private final CheckboxWithBrowseButton<ColorIndicator> editorField = new CheckboxWithBrowseButton<>(new ColorIndicator());

    /**
     * Null when the property has no color; getValue returns this field as it stands.
     */
    private Color currentColor;

    public ColorPropertyEditor() {
        editorField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                java.awt.Color awtColor = ColorChooser.chooseColor(
                        editorField.getButton(),
                        Messages.PROPERTY_EDITOR_TITLE,
                        getAwtColor(currentColor)
                );

                // A null result from the chooser changes neither the swatch nor the value and does
                // not end editing.
                if (awtColor != null) {
                    editorField.getChildComponent().setColor(awtColor);

                    currentColor = new Color(awtColor.getRGB());
                    fireEditingDone();
                }
            }
        });
    }

    /**
     * Returns null for an empty property value.
     */
    private static java.awt.Color getAwtColor(Color currentColor) {
        if (currentColor == null) {
            return null;
        }
        return new java.awt.Color(currentColor.getRGB());
    }

    @Override
    public Object getValue() {
        return currentColor;
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The cast needs the property value to be a Vaadin Color or null.
        currentColor = (Color) property.getValue();
        editorField.getChildComponent().setColor(getAwtColor(currentColor)); //reset color
        return editorField;
    }
}
