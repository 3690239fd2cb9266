/*
 * Pairs a JCheckBox subtype with an IntelliJ browse button, giving the base constructor no browse
 * listener.
 */
package com.vaadin.designer.intellij.properties.components;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JCheckBox;

/**
 * Checkbox with base editor UI.
 */
public class CheckboxWithBrowseButton<CB extends JCheckBox> extends ComponentWithBrowseButton<CB> {

    public CheckboxWithBrowseButton(CB component) {
        super(component, null);
    }
}
