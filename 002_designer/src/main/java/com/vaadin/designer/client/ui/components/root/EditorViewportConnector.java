/*
 * Client side of the design viewport. It keeps the rulers in step with the size of the paper it
 * contains and runs server commands to center the paper, block backspace navigation and stop a
 * drag. It also tells the server when the area around the paper is clicked. Resize listeners
 * follow the child components as the hierarchy changes, and init installs the RPC and the click
 * handler that onUnregister later removes.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Node;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.ui.customcomponent.CustomComponentConnector;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.layout.ElementResizeEvent;
import com.vaadin.client.ui.layout.ElementResizeListener;
import com.vaadin.designer.client.events.EditableTargetHandler;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.server.EditorViewport;
import com.vaadin.shared.ui.Connect;

import java.util.List;

@Connect(EditorViewport.class)
public class EditorViewportConnector extends CustomComponentConnector {

    private static final long serialVersionUID = -1L;

    /**
     * One listener instance is shared by every child, so the same reference can be removed from
     * old children and added to new ones.
     */
    private final transient ElementResizeListener paperResizeListener = new ElementResizeListener() {

        @Override
        public void onElementResize(ElementResizeEvent e) {
            getWidget().rebuildRulers();
        }

    };

    private transient HandlerRegistration clickListener;

    private transient HandlerRegistration keyboardListener;

    @Override
    public EditorViewportState getState() {
        return (EditorViewportState) super.getState();
    }

    @Override
    public VEditorViewport getWidget() {
        return (VEditorViewport) super.getWidget();
    }

    @Override
    public void onConnectorHierarchyChange(
            ConnectorHierarchyChangeEvent connectorHierarchyChangeEvent) {
        // Listeners move from the old children to the current ones on each hierarchy change; a
        // child present in both lists has its listener removed and then added again.
        super.onConnectorHierarchyChange(connectorHierarchyChangeEvent);

        List<ComponentConnector> oldChildren = connectorHierarchyChangeEvent
                .getOldChildren();
        for (ComponentConnector child : oldChildren) {
            getLayoutManager().removeElementResizeListener(
                    child.getWidget().getElement(), paperResizeListener);
        }
        for (ComponentConnector child : getChildComponents()) {
            getLayoutManager().addElementResizeListener(
                    child.getWidget().getElement(), paperResizeListener);
        }
        // Resize events report only later size changes, so new content gets its rulers rebuilt
        // here directly.
        if (!getChildComponents().isEmpty()) {
            // rebuild rulers for the new children
            getWidget().rebuildRulers();
        }
    }

    @Override
    public void onUnregister() {
        // Detaches the listener from the paper element and drops both DOM handlers before the
        // superclass unregisters.
        getLayoutManager().removeElementResizeListener(
                getWidget().getPaperElement(), paperResizeListener);
        // The keyboard listener exists only if the server asked for backspace prevention, hence
        // the null check; the click listener is created in init, so this assumes init has run.
        if (keyboardListener != null) {
            keyboardListener.removeHandler();
            keyboardListener = null;
        }
        clickListener.removeHandler();
        clickListener = null;
        super.onUnregister();
    }

    @OnStateChange("rulersVisible")
    private void onShowRulersChange() {
        getWidget().setRulersVisible(getState().rulersVisible);
    }

    @Override
    protected void init() {
        super.init();

        SnappingResolver snappingResolver = SnappingResolver.get();
        // Hands the viewport element to the resolver returned by SnappingResolver.get().
        snappingResolver.setViewport(getWidget().getElement());

        // register ClientRpc implementation
        registerRpc(EditorViewportClientRpc.class,
                new EditorViewportClientRpc() {
                    @Override
                    public void centerPaper() {
                        getWidget().scrollToCenter();
                    }

                    @Override
                    public void preventBackspaceNavigation() {
                        // Repeated requests install the handler only once, since the stored
                        // registration is checked first.
                        if (keyboardListener == null) {
                            keyboardListener = Event.addNativePreviewHandler(new BackspacePreventer());
                        }
                    }

                    @Override
                    public void cancelCurrentDrag() {
                        // Interrupts the drag that the global drag-and-drop manager is running.
                        VDragAndDropManager.get().interruptDrag();
                    }
                });
        // Kept so onUnregister can remove the handler again.
        clickListener = getWidget().addDomHandler(new ClickListener(), ClickEvent.getType());
    }

    private class ClickListener implements ClickHandler {
        @Override
        public void onClick(ClickEvent event) {
            Node target = event.getNativeEvent().getEventTarget().cast();
            // Clicks on the paper or anything inside it are ignored; only clicks on the
            // surrounding viewport area reach the server.
            if (!getWidget().getPaperElement().isOrHasChild(target)) {
                // notify server that the viewport background was clicked
                getRpcProxy(EditorViewportServerRpc.class).click();
            }
        }
    }

    /**
     * Global preview handler that swallows backspace unless its target is editable, stopping the
     * browser's back navigation while text fields keep deleting characters.
     */
    private static class BackspacePreventer extends EditableTargetHandler implements com.google.gwt.user.client.Event.NativePreviewHandler {
        public void onPreviewNativeEvent(com.google.gwt.user.client.Event.NativePreviewEvent event) {
            NativeEvent nativeEvent = event.getNativeEvent();
            if (nativeEvent.getKeyCode() == KeyCodes.KEY_BACKSPACE) {
                // Every event type whose key code is backspace is checked, key-down and key-up
                // alike.
                if (!isEditableTarget(nativeEvent)) {
                    nativeEvent.stopPropagation();
                    nativeEvent.preventDefault();
                }
            }
        }
    }
}
