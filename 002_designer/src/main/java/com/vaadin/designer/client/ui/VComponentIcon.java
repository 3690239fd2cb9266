package com.vaadin.designer.client.ui;

import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.metadata.NoDataException;
import com.vaadin.client.metadata.TypeData;
import com.vaadin.client.ui.VLabel;

/**
 * Label/Icon to be used in browser drag drop events. Contains serverside class
 * name and provides a method to access corresponding ServerConnector class.
 * 
 * 
 */
public class VComponentIcon extends VLabel implements MouseDownHandler {

    private Class<? extends ServerConnector> clazz;
    private String serverSideClassName;

    public Class<? extends ServerConnector> getComponentClass() {
        return clazz;
    }

    public String getServerSideClassName() {
        return serverSideClassName;
    }

    @Override
    public void onMouseDown(MouseDownEvent event) {
        // Suppresses the browser's default mouse-down handling, such as text selection, so the
        // label can be dragged.
        event.preventDefault();
    }

    @SuppressWarnings("unchecked")
    public void setServerSideClassName(String serverSideClassName) {
        /*
         * The connector class is resolved only when type data is available
         * for the given name.
         */
        this.serverSideClassName = serverSideClassName;

        // Unknown names leave clazz as it was, possibly null or a previous class. NoDataException
        // is wrapped as an unchecked exception.
        if (TypeData.hasIdentifier(serverSideClassName)) {
            try {
                clazz = (Class<? extends ServerConnector>) TypeData.getClass(serverSideClassName);
            } catch (NoDataException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
