/*
 * Connects EditableLink to a VEditableLink widget, reusing the standard link connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ui.link.LinkConnector;
import com.vaadin.designer.server.layouts.EditableLink;
import com.vaadin.shared.ui.Connect;

/**
 * EditableLinkConnector
 */
@Connect(EditableLink.class)
public class EditableLinkConnector extends LinkConnector {


    @Override
    public VEditableLink getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableLink) super.getWidget();
    }
}
