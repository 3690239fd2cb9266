/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

/**
 * Puts the dragged child into the first (top) area when dropped there, else into the second
 * (bottom) one. A child moved within the panel swaps places with the other one; a child from
 * elsewhere goes only into an empty area.
 */
@SuppressWarnings("serial")
public class DefaultVerticalSplitPanelDropHandler extends
        AbstractDefaultSplitPanelDropHandler {

    public DefaultVerticalSplitPanelDropHandler() {
        super(VerticalDropLocation.TOP);
    }
}
