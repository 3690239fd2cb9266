/*
 * Connects EditablePanel to a VEditablePanel widget, reusing the drag-and-drop panel connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditablePanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.panel.DDPanelConnector;

/**
 * EditablePanelConnector
 */
@Connect(EditablePanel.class)
public class EditablePanelConnector extends DDPanelConnector {


    @Override
    public VEditablePanel getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditablePanel) super.getWidget();
    }
}
