/*
 * Connects EditableTabSheet to a VEditableTabSheet widget and, on init, gives the widget a
 * reference back to this connector.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.designer.server.layouts.EditableTabSheet;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.tabsheet.DDTabsheetConnector;

/**
 * EditableTabSheetConnector
 */
@Connect(EditableTabSheet.class)
public class EditableTabSheetConnector extends DDTabsheetConnector {


    /**
     * Typed access to the editable widget.
     */
    public VEditableTabSheet getEditableWidget() {
        return (VEditableTabSheet) super.getWidget();
    }

    @Override
    protected void init() {

        super.init();

        // Set after super.init() has run.
        getEditableWidget().setConnector(this);
    }

    @Override
    public VEditableTabSheet getWidget() {
        // Delegates so both getters return the same cast widget.
        return getEditableWidget();
    }
}
