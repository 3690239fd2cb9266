package com.vaadin.designer.client.ui;

import com.vaadin.client.ui.VRichTextArea;

/**
 * Rich text area widget of the designer canvas; the connector narrows its widget type to this
 * class so the designer's own rich text area gets a widget of its own.
 */
public class VEditableRichTextArea extends VRichTextArea {

}
