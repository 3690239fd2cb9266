/*
 * Connects EditableAccordion to a VEditableAccordion widget and, on init, gives the widget a
 * reference back to this connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableAccordion;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.accordion.DDAccordionConnector;

/**
 * EditableAccordionConnector
 */
@Connect(EditableAccordion.class)
public class EditableAccordionConnector extends DDAccordionConnector {


    /**
     * Typed access to the editable widget.
     */
    public VEditableAccordion getEditableWidget() {
        return (VEditableAccordion) super.getWidget();
    }


    @Override
    protected void init() {

        super.init();

        // Set after super.init() has run.
        getEditableWidget().setConnector(this);
    }


    @Override
    public VEditableAccordion getWidget() {
        // Delegates so both getters return the same cast widget.
        return getEditableWidget();

    }
}
