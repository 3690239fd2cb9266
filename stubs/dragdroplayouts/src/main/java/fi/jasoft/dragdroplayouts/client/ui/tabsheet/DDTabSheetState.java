/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.vaadin.shared.ui.tabsheet.TabsheetState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop TabSheet.
 */
public class DDTabSheetState extends TabsheetState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Horizontal drop ratio: the left and the right part of a child's width, as a fraction, that
     * count as LEFT and RIGHT (see {@link fi.jasoft.dragdroplayouts.client.ui.Constants}).
     */
    public float cellHorizontalDropRatio;
}
