/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.formlayout;

import com.vaadin.shared.ui.orderedlayout.FormLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop FormLayout.
 */
public class DDFormLayoutState extends FormLayoutState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Vertical drop ratio: the top and the bottom part of a child's height, as a fraction, that
     * count as TOP and BOTTOM (see {@link fi.jasoft.dragdroplayouts.client.ui.Constants}).
     */
    public float cellVerticalDropRatio;
}
