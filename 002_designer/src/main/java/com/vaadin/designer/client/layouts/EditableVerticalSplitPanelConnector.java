/*
 * Connects EditableVerticalSplitPanel to a VEditableVerticalSplitPanel widget, reusing the
 * drag-and-drop vertical split panel connector for everything else.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableVerticalSplitPanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel.DDVerticalSplitPanelConnector;

/**
 * EditableVerticalSplitPanelConnector
 */
@Connect(EditableVerticalSplitPanel.class)
public class EditableVerticalSplitPanelConnector extends DDVerticalSplitPanelConnector {


    @Override
    public VEditableVerticalSplitPanel getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableVerticalSplitPanel) super.getWidget();
    }
}
