package com.vaadin.designer.server.components;

import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.ColorPicker;

/**
 * Color picker for Vaadin Designer. Displays in-page instead of showing a popup
 * window.
 * 
 * 
 */
@AliasComponent(ColorPicker.class)
public class EditableColorPicker extends ColorPicker {

    private static final long serialVersionUID = 8490548975010824462L;

    /**
     * Left empty so the picker stays in the page and no popup window opens.
     */
    @Override
    protected void showPopup(boolean open) {
    }
}
