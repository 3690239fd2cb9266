/*
 * Client-side connector of the snapping extension on the paper. extend points the shared
 * SnappingResolver at the paper's container element and installs a global preview handler. A plain
 * mousedown inside the paper refreshes the snap data and starts snapping; the next plain mouseup
 * hides the guides and ends it.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Event.NativePreviewHandler;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.client.ui.components.root.PaperConnector;
import com.vaadin.designer.server.extensions.SnappingExtension;
import com.vaadin.shared.ui.Connect;

@Connect(SnappingExtension.class)
public class SnappingExtensionConnector extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1L;

    /**
     * Assigned in extend before the handler is registered, since the handler reads it for every
     * mousedown.
     */
    private PaperConnector connector;

    private final transient NativePreviewHandler previewHandler = new NativePreviewHandler() {

        // True between a snapping mousedown and its mouseup; a mouseup with a modifier key or
        // another button leaves it set.
        private boolean snappingIsActive = false;

        @Override
        public void onPreviewNativeEvent(NativePreviewEvent event) {
            NativeEvent nativeEvent = event.getNativeEvent();
            int typeInt = Event.getTypeInt(nativeEvent.getType());
            Element target = event.getNativeEvent().getEventTarget().cast();
            // Only plain presses on the paper's element or inside it start snapping;
            // preventDefault keeps the browser from starting a text selection or native drag.
            if (typeInt == Event.ONMOUSEDOWN && isRegularClick(nativeEvent)
                    && connector.getWidget().getElement().isOrHasChild(target)) {
                SnappingResolver.get().refresh(getConnection());
                SnappingResolver.get().snappingStart();
                nativeEvent.preventDefault();
                snappingIsActive = true;
            } else if (snappingIsActive && typeInt == Event.ONMOUSEUP
                    && isRegularClick(nativeEvent)) {
                SnappingResolver.get().hideHoriz();
                SnappingResolver.get().hideVert();
                SnappingResolver.get().snappingEnd();
                snappingIsActive = false;
            }
        }
    };

    private transient HandlerRegistration previewHandlerRegistration;

    @Override
    public void onUnregister() {
        // The preview handler is global, so it must be removed here or it keeps receiving events
        // after the connector is gone.
        previewHandlerRegistration.removeHandler();
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        connector = (PaperConnector) target;
        previewHandlerRegistration = Event
                .addNativePreviewHandler(previewHandler);

        SnappingResolver snapping = SnappingResolver.get();
        snapping.setRoot(connector.getWidget().getContainerElement());
        // Do not use guides for moving connectors.
        snapping.setMovingGuides(false);
    }

    /**
     * GWT reports the left button as 1 and no button as 0, so this accepts left-button and
     * buttonless events without alt, ctrl or shift.
     */
    private boolean isRegularClick(NativeEvent event) {
        return !event.getAltKey() && !event.getCtrlKey()
                && !event.getShiftKey() && event.getButton() <= 1;
    }
}
