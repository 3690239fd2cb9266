package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.Style;

public class IEMouseCursorAssistance extends MouseCursorAssistance {

    /**
     * The false argument creates no cursor element, so the base methods that style or attach it
     * must not be used.
     */
    public IEMouseCursorAssistance() {
        // no fake cursor element; the target's own cursor style is used instead
        super(false);
    }

    @Override
    public void update(int x, int y) {
        // no fake cursor to move
    }

    @Override
    protected void clearCursor() {
        getTargetStyle().clearCursor();
    }

    @Override
    protected void makeCursorGrabbingHand() {
        // Grab and grabbing both show the MOVE cursor on the target's own style, with no separate
        // grabbing look.
        getTargetStyle().setCursor(Style.Cursor.MOVE);
    }

    @Override
    protected void makeCursorGrabHand() {
        getTargetStyle().setCursor(Style.Cursor.MOVE);
    }

    /**
     * Get target style, assuming target is non-null.
     *
     * @return style of target
     */
    private Style getTargetStyle() {
        // Throws a NullPointerException if setTarget has not been called.
        return getTarget().getStyle();
    }
}
