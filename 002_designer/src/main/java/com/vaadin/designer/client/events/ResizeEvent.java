package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.GwtEvent;
import com.vaadin.designer.client.util.UnitValue;

@SuppressWarnings("serial")
public class ResizeEvent extends GwtEvent<ResizeEventHandler> {

    /**
     * All resize events share this type, so handlers must take the size from the event.
     */
    public static final Type<ResizeEventHandler> TYPE = new Type<>();
    private final UnitValue height;
    private final UnitValue width;

    /**
     * The argument order is width then height, which is the reverse of the field order, so take
     * care when calling it.
     */
    public ResizeEvent(UnitValue width, UnitValue height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Type<ResizeEventHandler> getAssociatedType() {
        return TYPE;
    }

    public UnitValue getHeight() {
        return height;
    }

    public UnitValue getWidth() {
        return width;
    }

    @Override
    protected void dispatch(ResizeEventHandler handler) {
        handler.onResize(this);
    }
}
