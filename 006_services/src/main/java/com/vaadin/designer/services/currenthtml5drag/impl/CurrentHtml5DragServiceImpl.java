/*
 * Holds the type of the palette component being dragged in a static volatile field, so every
 * instance reads and writes one shared value, which is null when no drag is known.
 */
package com.vaadin.designer.services.currenthtml5drag.impl;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.currenthtml5drag.CurrentHtml5DragService;

public class CurrentHtml5DragServiceImpl extends AbstractService
        implements CurrentHtml5DragService {
    private volatile static String currentHtml5DraggedComponent = null;

    @Override
    public void setCurrentHTML5DraggedComponent(
            String newCurrentHTML5DraggedComponent) {
        setCurrentHtml5DraggedComponentStatically(newCurrentHTML5DraggedComponent);
    }

    private static void setCurrentHtml5DraggedComponentStatically(
            String newCurrentHTML5DraggedComponent) {
        // Writes the static field and replaces any previous value; null clears it.
        CurrentHtml5DragServiceImpl.currentHtml5DraggedComponent = newCurrentHTML5DraggedComponent;
    }

    @Override
    public String getCurrentHTML5DraggedComponent() {
        return currentHtml5DraggedComponent;
    }
}
