/*
 * Connects EditableFormLayout to a VEditableFormLayout widget on top of the drag-and-drop form
 * layout connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableFormLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.formlayout.DDFormLayoutConnector;

/**
 * EditableFormLayoutConnector
 */
@Connect(EditableFormLayout.class)
public class EditableFormLayoutConnector extends DDFormLayoutConnector {


    @Override
    public VEditableFormLayout getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableFormLayout) super.getWidget();
    }
}
