/*
 * Shows a disabled, empty text field for properties that cannot be edited; both conversions return
 * null, so getValue always yields null.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.designer.intellij.properties.DesignerProperty;

/**
 * Disabled Text Property editor.
 */
public class DisabledPropertyEditor extends AbstractTextFieldEditor {

    public DisabledPropertyEditor() {
        textField.setEnabled(false);
    }

    @Override
    protected String toText(DesignerProperty property) {
        return null;
    }

    @Override
    protected Object toValue(String text) {
        return null;
    }
}
