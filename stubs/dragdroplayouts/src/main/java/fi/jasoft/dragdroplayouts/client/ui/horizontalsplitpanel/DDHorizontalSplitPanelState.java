/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel;

import com.vaadin.shared.ui.splitpanel.HorizontalSplitPanelState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop HorizontalSplitPanel.
 */
public class DDHorizontalSplitPanelState extends HorizontalSplitPanelState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
