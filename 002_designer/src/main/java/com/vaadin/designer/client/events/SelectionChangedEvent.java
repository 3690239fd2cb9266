package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.GwtEvent;
import com.vaadin.client.ComponentConnector;

public class SelectionChangedEvent extends GwtEvent<SelectionChangedListener> {
    /**
     * Shared type for selection events on the bus.
     */
    public static final GwtEvent.Type<SelectionChangedListener> TYPE =
            new GwtEvent.Type<>();

    private ComponentConnector selection;

    /**
     * A null selection means nothing is selected, and listeners must handle that case.
     */
    public SelectionChangedEvent(ComponentConnector selection) {
        this.selection = selection;
    }

    public Type<SelectionChangedListener> getAssociatedType() {
        return TYPE;
    }

    public ComponentConnector getSelection() {
        return selection;
    }

    @Override
    protected void dispatch(SelectionChangedListener handler) {
        handler.onSelectionChanged(this);
    }
}
