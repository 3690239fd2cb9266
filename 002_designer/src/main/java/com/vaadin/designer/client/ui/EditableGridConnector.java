/*
 * Grid connector for the designer that suppresses interaction with the grid. While registered, it
 * installs a page-wide native event preview that cancels clicks landing inside the grid and double
 * clicks anywhere.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.vaadin.client.connectors.GridConnector;
import com.vaadin.designer.server.components.EditableGrid;
import com.vaadin.shared.ui.Connect;

@Connect(EditableGrid.class)
public class EditableGridConnector extends GridConnector {

    private class ClickHandler implements Event.NativePreviewHandler {
        @Override
        public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            // A native preview handler sees every browser event in the page, so the target is
            // checked against this grid's element.
            Element target = event.getNativeEvent().getEventTarget().cast();
            int type = event.getTypeInt();
            // block clicks inside the grid and double clicks
            if (!((getWidget().getElement().isOrHasChild(target)
                    && type == Event.ONCLICK) ||
                    type == Event.ONDBLCLICK)) {
                return;
            }
            // Cancelling stops the event before any widget handles it.
            event.cancel();
        }
    }

    private HandlerRegistration clickHandlerRegistration;

    @Override
    public void onUnregister() {
        super.onUnregister();
        // Removes the preview handler added in init; otherwise it would keep cancelling events
        // after the grid is gone.
        clickHandlerRegistration.removeHandler();
    }

    @Override
    protected void init() {
        super.init();
        clickHandlerRegistration = Event.addNativePreviewHandler(
                new ClickHandler());
    }

}
