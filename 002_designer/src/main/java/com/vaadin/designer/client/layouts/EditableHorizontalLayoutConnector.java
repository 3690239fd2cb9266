/*
 * Connects EditableHorizontalLayout to a VEditableHorizontalLayout widget, reusing the
 * drag-and-drop horizontal layout connector for everything else.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableHorizontalLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.horizontallayout.DDHorizontalLayoutConnector;

/**
 * EditableHorizontalLayoutConnector
 */
@Connect(EditableHorizontalLayout.class)
public class EditableHorizontalLayoutConnector extends DDHorizontalLayoutConnector {


    @Override
    public VEditableHorizontalLayout getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableHorizontalLayout) super.getWidget();
    }

}
