/*
 * Shared static helpers for the editable layouts.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Element;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 * Common utility methods for the Editable Layout extensions
 */
public class LayoutUtil {


    public static void forceDragImagePixelSize(VDragEvent drag) {
        Element dragImage = drag.getDragImage();
        // Does nothing when the drag event has no drag image.
        if (dragImage != null) {
            int w = dragImage.getOffsetWidth();
            int h = dragImage.getOffsetHeight();
            // Pins the rendered offset size as explicit pixels; an image drawn 120 by 30 gets
            // width 120px and height 30px.
            dragImage.getStyle().setWidth(w, Style.Unit.PX);
            dragImage.getStyle().setHeight(h, Style.Unit.PX);
        }
    }


}
