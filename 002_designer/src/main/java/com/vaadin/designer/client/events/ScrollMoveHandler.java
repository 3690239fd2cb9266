package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.EventHandler;

@SuppressWarnings("serial")
public interface ScrollMoveHandler extends EventHandler {

    /**
     * Called with the new scroll offsets.
     */
    public void onScrollMove(ScrollMoveEvent event);
}
