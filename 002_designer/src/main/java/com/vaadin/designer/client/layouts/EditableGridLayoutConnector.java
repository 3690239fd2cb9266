/*
 * Connects EditableGridLayout to a VEditableGridLayout widget and reapplies the margins from the
 * shared state after each child hierarchy change.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.designer.server.layouts.EditableGridLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.gridlayout.DDGridLayoutConnector;

/**
 * Connector for EditableGridLayout, updates the margins whenever the child hierarchy changes.
 */
@Connect(EditableGridLayout.class)
public class EditableGridLayoutConnector extends DDGridLayoutConnector {

    @Override
    public VEditableGridLayout getWidget() {
        return (VEditableGridLayout) super.getWidget();
    }


    @Override
    public void onConnectorHierarchyChange(ConnectorHierarchyChangeEvent event) {
        super.onConnectorHierarchyChange(event);
        // Runs after the superclass has handled the new children; the state's margin bitmask is
        // handed over unchanged.
        getWidget().updateMargins(getState().marginsBitmask);
    }
}
