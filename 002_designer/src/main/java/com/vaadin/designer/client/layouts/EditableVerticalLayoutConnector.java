/*
 * Connects EditableVerticalLayout to a VEditableVerticalLayout widget, reusing the drag-and-drop
 * vertical layout connector for everything else.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableVerticalLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.verticallayout.DDVerticalLayoutConnector;

/**
 * EditableVerticalLayoutConnector
 */
@Connect(EditableVerticalLayout.class)
public class EditableVerticalLayoutConnector extends DDVerticalLayoutConnector {

    @Override
    public VEditableVerticalLayout getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableVerticalLayout) super.getWidget();
    }

}
