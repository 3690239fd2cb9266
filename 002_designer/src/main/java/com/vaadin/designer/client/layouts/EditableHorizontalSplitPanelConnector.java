/*
 * Connects EditableHorizontalSplitPanel to a VEditableHorizontalSplitPanel widget, reusing the
 * drag-and-drop horizontal split panel connector for everything else.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableHorizontalSplitPanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel.DDHorizontalSplitPanelConnector;

/**
 * EditableHorizontalSplitPanelConnector
 */
@Connect(EditableHorizontalSplitPanel.class)
public class EditableHorizontalSplitPanelConnector extends DDHorizontalSplitPanelConnector {


    @Override
    public VEditableHorizontalSplitPanel getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableHorizontalSplitPanel) super.getWidget();
    }


}
