package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.EventHandler;

@SuppressWarnings("serial")
public interface ResizeEventHandler extends EventHandler {

    /**
     * Receives the new width and height as unit values.
     */
    public void onResize(ResizeEvent event);
}
