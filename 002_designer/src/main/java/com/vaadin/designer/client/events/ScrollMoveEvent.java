package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.GwtEvent;

@SuppressWarnings("serial")
public class ScrollMoveEvent extends GwtEvent<ScrollMoveHandler> {

    /**
     * Shared type for scroll events, and each event carries the scroll position.
     */
    public static final Type<ScrollMoveHandler> TYPE = new Type<>();
    private final int scrollLeft;
    private final int scrollTop;

    /**
     * Offsets are in pixels. For example, (0, 120) means the view has been scrolled 120 pixels
     * down with no horizontal scroll.
     */
    public ScrollMoveEvent(int scrollLeft, int scrollTop) {
        this.scrollLeft = scrollLeft;
        this.scrollTop = scrollTop;
    }

    @Override
    public Type<ScrollMoveHandler> getAssociatedType() {
        return TYPE;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    @Override
    protected void dispatch(ScrollMoveHandler handler) {
        handler.onScrollMove(this);
    }

}
