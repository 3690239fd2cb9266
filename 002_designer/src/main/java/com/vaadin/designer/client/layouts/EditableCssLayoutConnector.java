/*
 * Connects EditableCssLayout to a VEditableCssLayout widget on top of the drag-and-drop CSS layout
 * connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableCssLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.csslayout.DDCssLayoutConnector;

/**
 * EditableCssLayoutConnector
 */
@Connect(EditableCssLayout.class)
public class EditableCssLayoutConnector extends DDCssLayoutConnector {


    @Override
    public VEditableCssLayout getWidget() {
        // Narrows the inherited widget to its editable type.
        return (VEditableCssLayout) super.getWidget();
    }


}
