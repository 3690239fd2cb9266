package com.vaadin.designer.client.layouts;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 * Strategy that turns a drag event over a widget into a drop location; the location type is left
 * to the implementation.
 */
public interface DropLocationCalculationStrategy<T> {


    /**
     * Returns the drop location with respect to the component dropped over
     * and the current drag and drop event.
     *
     * @param dropOver the component dropped over
     * @param drag the VDragEvent
     * @return the drop location
     */
    T getCalculatedDropLocation(Widget dropOver, VDragEvent drag);
}
