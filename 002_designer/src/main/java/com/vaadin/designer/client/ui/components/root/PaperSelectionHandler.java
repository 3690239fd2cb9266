package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.draganddropwrapper.DragAndDropWrapperConnector;

import java.util.List;

/**
 * Contains logic for handling events used to select components in the designer.
 */
public class PaperSelectionHandler implements Event.NativePreviewHandler {
    private final VPaper paper;
    private final PaperServerRpc rpc;
    private ApplicationConnection connection;

    public PaperSelectionHandler(VPaper paper, PaperServerRpc serverRPC, ApplicationConnection connection) {
        this.rpc = serverRPC;
        this.paper = paper;
        this.connection = connection;
    }

    @Override
    public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
        Element target = event.getNativeEvent().getEventTarget().cast();
        int eventType = event.getTypeInt();
        if (eventType == Event.ONCLICK || eventType == Event.ONDBLCLICK) {
            // While a grab-scroll is in progress, clicks are not selections and the server is not
            // activated.
            if (!GrabbingResolver.isActive()) {
                ComponentConnector component = Util.findPaintable(connection, target);
                if (component != null) {
                    Widget widget = component.getWidget();
                /*
                 * Will select the right client side connector depending on the type of triggered event
                 *
                 * - Double click selects the parent component
                 * - Single click selects the clicked client side connector
                 */
                    if (eventType == Event.ONDBLCLICK) {
                        Element parentElement = widget.getElement().getParentElement();
                        // Only climbs to a parent that lies strictly inside the paper root, so a
                        // double click never selects the paper itself or anything outside it.
                        if (paper.getRootElement() != parentElement && paper
                                .getRootElement().isOrHasChild(parentElement)) {
                            component = Util.findPaintable(connection, parentElement);
                        }
                    }
                /*
                 * Selects the root component of a nested paper instead of the
                 * paper itself, if it has one.
                 */
                    if (component instanceof PaperConnector) {
                        PaperConnector paperConnector = (PaperConnector) component;
                        List<ComponentConnector> childComponents = paperConnector.getChildComponents();
                        if (!childComponents.isEmpty()) {
                            component = childComponents.get(0);
                        }
                    }
                 /*
                 * Do not allow selection of direct children of a drag and drop
                 * wrapper, the wrapper is the only thing selectable in that context
                 */
                    if (!(component.getParent() instanceof DragAndDropWrapperConnector)) {
                        paper.selectComponent(component);
                    }
                }
                // Sent for every click that is not part of a grab, even if it hit no component.
                rpc.activate();
            }
        }
    }
}
