/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.horizontallayout;

import com.vaadin.shared.ui.orderedlayout.HorizontalLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop HorizontalLayout.
 */
public class DDHorizontalLayoutState extends HorizontalLayoutState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Horizontal drop ratio: the left and the right part of a child's width, as a fraction, that
     * count as LEFT and RIGHT (see {@link fi.jasoft.dragdroplayouts.client.ui.Constants}).
     */
    public float cellHorizontalDropRatio;
}
