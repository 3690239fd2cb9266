/*
 * Client connector for component icons that renders as a label. After each state change it passes
 * the server-side class name from its state to the VComponentIcon widget.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.label.LabelConnector;
import com.vaadin.designer.server.components.ComponentIcon;
import com.vaadin.shared.ui.Connect;

@Connect(ComponentIcon.class)
public class ComponentIconConnector extends LabelConnector {

    @Override
    public ComponentIconState getState() {
        return (ComponentIconState) super.getState();
    }

    @Override
    public VComponentIcon getWidget() {
        return (VComponentIcon) super.getWidget();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);

        // Runs after the label update, so the widget is given the state's class name on every
        // state change.
        getWidget().setServerSideClassName(getState().serverSideClassName);
    }

}
