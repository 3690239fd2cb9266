package com.vaadin.designer.intellij.outline.widget;

import java.awt.Rectangle;

enum ComponentTreeDropLocation {
    /**
     * Drop on top of the hovered component.
     */
    ABOVE,
    /**
     * Drop inside the hovered layout component
     */
    MIDDLE,
    /**
     * Drop below the hovered component.
     */
    BELOW;

    /**
     * How big is the boundary for {@link #ABOVE} and {@link #BELOW}
     * positions in component heights
     */
    private static final double BOUNDARY_FRACTION = 1. / 4.;

    public static ComponentTreeDropLocation get(Rectangle cellBounds, int y, int rowHeight) {
        // For example, a 20 pixel row gives a 5 pixel band: the top 5 pixels mean ABOVE and the
        // bottom 5 mean BELOW.
        long boundary = Math.round(rowHeight * BOUNDARY_FRACTION);
        // The top band is tested first, so for rows under 2 pixels tall ABOVE wins where the two
        // bands overlap.
        if (y < cellBounds.getMinY() + boundary) {
            return ComponentTreeDropLocation.ABOVE;
        } else if (y > cellBounds.getMaxY() - boundary) {
            return ComponentTreeDropLocation.BELOW;
        }
        return ComponentTreeDropLocation.MIDDLE;
    }
}
