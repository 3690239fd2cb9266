/*
 * Placeholder connector for addon components. On every state change it writes the simple class
 * name from GenericAddonState into the VGenericAddon widget as its text.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.shared.ui.Connect;

@Connect(GenericAddon.class)
public class GenericAddonConnector extends AbstractComponentConnector {

    @Override
    public GenericAddonState getState() {
        return (GenericAddonState) super.getState();
    }

    @Override
    public VGenericAddon getWidget() {
        return (VGenericAddon) super.getWidget();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);

        // Reapplied after each state change, so a changed name shows at once.
        getWidget().setContentText(getState().simpleClassName);
    }

}
