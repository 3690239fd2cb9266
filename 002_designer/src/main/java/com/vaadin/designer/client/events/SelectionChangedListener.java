package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface SelectionChangedListener extends EventHandler {
    /**
     * The selection in the event may be null.
     */
    void onSelectionChanged(SelectionChangedEvent evt);
}
