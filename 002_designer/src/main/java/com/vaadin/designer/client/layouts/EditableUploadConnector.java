/*
 * Connects EditableUpload to the standard upload widget and keeps its controls switched off. At
 * init, after every state change and after every UIDL update, the element of fu gets the DOM
 * property disabled and the submit button is disabled.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.upload.UploadConnector;
import com.vaadin.designer.server.layouts.EditableUpload;
import com.vaadin.shared.ui.Connect;

/**
 * EditableUploadConnector connector for Upload, ensures all components are disabled.
 */
@Connect(EditableUpload.class)
public class EditableUploadConnector extends UploadConnector {


    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        // Applied after the superclass update, so these settings win over whatever that update
        // set.
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);
    }


    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        super.updateFromUIDL(uidl, client);
        // Repeated here because UIDL updates take a separate path from state changes.
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);
    }


    /**
     * Disables both controls from initialization on, before any state change or UIDL update
     * arrives.
     */
    protected void init() {
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);

    }
}
