/*
 * Color picker area registered under the ColorPickerArea alias whose popup never opens, because
 * showPopup does nothing.
 */
package com.vaadin.designer.server.components;

import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.ColorPickerArea;

@AliasComponent(ColorPickerArea.class)
public class EditableColorPickerArea extends ColorPickerArea {

    @Override
    protected void showPopup(boolean open) {
    }

}
