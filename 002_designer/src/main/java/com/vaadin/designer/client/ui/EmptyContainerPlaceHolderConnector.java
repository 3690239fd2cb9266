/*
 * Client-side connector for the server's EmptyContainerPlaceHolder. On init it creates a drop
 * handler bound to itself, hands that handler to the widget, and enables HTML5 drag support with
 * the same handler. On unregister it undoes both steps. Hierarchy and caption changes are ignored.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.client.ui.AbstractComponentContainerConnector;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support;

@Connect(EmptyContainerPlaceHolder.class)
public class EmptyContainerPlaceHolderConnector extends
        AbstractComponentContainerConnector {
    private HTML5Support html5Support;

    @Override
    public VEmptyContainerPlaceHolder getWidget() {
        return (VEmptyContainerPlaceHolder) super.getWidget();
    }

    @Override
    public void onConnectorHierarchyChange(
            ConnectorHierarchyChangeEvent connectorHierarchyChangeEvent) {
    }

    @Override
    public void onUnregister() {
        // The null check keeps an unregister that happens before init, or a repeated one, from
        // calling disable on nothing. Nulling the field marks the support as released.
        if (html5Support != null) {
            html5Support.disable();
            html5Support = null;
        }
        getWidget().setDropHandler(null);
        super.onUnregister();
    }

    @Override
    public void updateCaption(ComponentConnector componentConnector) {
    }

    @Override
    protected void init() {
        super.init();

        // Create a drop handler instance
        final EmptyContainerPlaceHolderDropHandler dropHandler = new EmptyContainerPlaceHolderDropHandler(
                this);
        getWidget().setDropHandler(dropHandler);

        html5Support = HTML5Support.enable(this, dropHandler);
    }
}
