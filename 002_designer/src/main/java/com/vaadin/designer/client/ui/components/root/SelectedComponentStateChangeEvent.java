/*
 * A GWT event that wraps a Vaadin StateChangeEvent. dispatch calls onSelectionChanged on each
 * handler, and handlers read the wrapped event through getOriginalEvent.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.event.shared.GwtEvent;
import com.vaadin.client.communication.StateChangeEvent;

public class SelectedComponentStateChangeEvent extends GwtEvent<SelectedComponentStateChangeHandler>{

    /**
     * One type shared by all instances, used as the key when handlers are added to a bus.
     */
    public static final Type<SelectedComponentStateChangeHandler> TYPE = new Type<>();
    private StateChangeEvent originalEvent;

    public SelectedComponentStateChangeEvent(StateChangeEvent originalEvent) {

        this.originalEvent = originalEvent;
    }

    @Override
    public Type<SelectedComponentStateChangeHandler> getAssociatedType() {
        return TYPE;
    }

    public StateChangeEvent getOriginalEvent() {
        return originalEvent;
    }

    @Override
    protected void dispatch(SelectedComponentStateChangeHandler handler) {
        handler.onSelectionChanged(this);
    }
}
