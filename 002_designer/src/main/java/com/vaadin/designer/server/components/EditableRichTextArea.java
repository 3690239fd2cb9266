/*
 * Rich text area that adds nothing beyond its registration under the RichTextArea alias.
 */
package com.vaadin.designer.server.components;

import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.RichTextArea;

@AliasComponent(RichTextArea.class)
public class EditableRichTextArea extends RichTextArea {

}
