/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.vaadin.shared.ui.csslayout.CssLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop CssLayout.
 */
public class DDCssLayoutState extends CssLayoutState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
