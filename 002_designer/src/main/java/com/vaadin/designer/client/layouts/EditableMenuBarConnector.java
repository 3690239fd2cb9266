/*
 * Connects EditableMenuBar to a VEditableMenuBar widget, reusing the standard menu bar connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ui.menubar.MenuBarConnector;
import com.vaadin.designer.server.layouts.EditableMenuBar;
import com.vaadin.shared.ui.Connect;

/**
 * EditableMenuBarConnector
 */
@Connect(EditableMenuBar.class)
public class EditableMenuBarConnector extends MenuBarConnector {


    @Override
    public VEditableMenuBar getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableMenuBar) super.getWidget();
    }



}
