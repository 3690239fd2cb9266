/*
 * Client-side connector that binds EditableAbsoluteLayout to a VEditableAbsoluteLayout widget,
 * building on the drag-and-drop absolute layout connector. After each child hierarchy change it
 * tells the widget whether width and height are defined in the shared state. Through
 * updatePositions, the caller passes in a set of child connectors; their current positions are
 * read from the widget and sent to the server over the position RPC.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.designer.server.layouts.EditableAbsoluteLayout;
import com.vaadin.shared.Connector;
import com.vaadin.shared.communication.ServerRpc;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.absolutelayout.DDAbsoluteLayoutConnector;

import java.util.Set;

/**
 * Connector for EditableAbsoluteLayout
 */
@Connect(EditableAbsoluteLayout.class)
public class EditableAbsoluteLayoutConnector extends DDAbsoluteLayoutConnector {

    /**
     * Server-bound RPC interface: each call carries one child connector and its position as text.
     */
    public static interface PostEditUpdatePositionRpc extends ServerRpc {
        /**
         * Invoked when a component has been moved, to keep the server updated
         * with the current position of the component.
         */
        public void updatePosition(Connector connector, String newPosition);
    }


    /**
     * Created once per connector and bound to it, so each call reaches this layout's server-side
     * counterpart.
     */
    private PostEditUpdatePositionRpc positionUpdateRPC =
            RpcProxy.create(PostEditUpdatePositionRpc.class, this);


    @Override
    public VEditableAbsoluteLayout getWidget() {
        return (VEditableAbsoluteLayout) super.getWidget();
    }


    @Override
    public void onConnectorHierarchyChange(ConnectorHierarchyChangeEvent event) {
        super.onConnectorHierarchyChange(event);
        // Tells the widget whether width and height are set explicitly; a null or empty state
        // value means that size is undefined.
        getWidget().afterUpdate(getState().width != null && !getState().width.isEmpty(),
                getState().height != null && !getState().height.isEmpty());
    }


    /**
     * Sends one RPC per connector whose widget is still in this layout; an empty set sends
     * nothing.
     */
    public void updatePositions(Set<ComponentConnector> pendingUpdates) {
        for (ComponentConnector cc : pendingUpdates) {

            Widget toUpdate = cc.getWidget();
            // Children whose widget this layout no longer holds are skipped, so no position is
            // sent for them.
            if (!getWidget().contains(toUpdate)) {
                continue;
            }

            // The position goes to the server as the string form of the widget's position object.
            String newPosition = getWidget().getWidgetPosition(toUpdate).toString();
            positionUpdateRPC.updatePosition(cc, newPosition);
        }

    }


    @Override
    protected VEditableAbsoluteLayout createWidget() {
        // The widget comes from GWT deferred binding, which is why getWidget can cast to this
        // type.
        return (VEditableAbsoluteLayout) GWT.create(VEditableAbsoluteLayout.class);
    }

    @Override
    protected void init() {
        super.init();
    }
}
