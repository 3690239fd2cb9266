/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.verticallayout;

import com.vaadin.shared.ui.orderedlayout.VerticalLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop VerticalLayout.
 */
public class DDVerticalLayoutState extends VerticalLayoutState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Vertical drop ratio: the top and the bottom part of a child's height, as a fraction, that
     * count as TOP and BOTTOM (see {@link fi.jasoft.dragdroplayouts.client.ui.Constants}).
     */
    public float cellVerticalDropRatio;
}
