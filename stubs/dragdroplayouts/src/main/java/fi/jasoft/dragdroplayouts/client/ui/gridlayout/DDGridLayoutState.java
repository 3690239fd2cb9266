/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.gridlayout;

import com.vaadin.shared.ui.gridlayout.GridLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop GridLayout.
 */
public class DDGridLayoutState extends GridLayoutState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
