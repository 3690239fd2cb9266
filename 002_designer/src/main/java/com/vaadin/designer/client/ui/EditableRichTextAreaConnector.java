/*
 * Rich text area connector that only narrows getWidget to VEditableRichTextArea, so callers get
 * that type without casting.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.ui.richtextarea.RichTextAreaConnector;
import com.vaadin.designer.server.components.EditableRichTextArea;
import com.vaadin.shared.ui.Connect;

@Connect(EditableRichTextArea.class)
public class EditableRichTextAreaConnector extends RichTextAreaConnector {

    @Override
    public VEditableRichTextArea getWidget() {
        return (VEditableRichTextArea) super.getWidget();
    }
}
