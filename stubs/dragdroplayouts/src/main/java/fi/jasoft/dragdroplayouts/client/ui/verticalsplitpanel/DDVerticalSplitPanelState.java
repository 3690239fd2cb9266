/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel;

import com.vaadin.shared.ui.splitpanel.VerticalSplitPanelState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Shared state of the drag-and-drop VerticalSplitPanel.
 */
public class DDVerticalSplitPanelState extends VerticalSplitPanelState {

    /** Whether and how children can be dragged. */
    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
