/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.shared.ui.dd.HorizontalDropLocation;

/**
 * Puts the dragged child into the first (left) area when dropped there, else into the second
 * (right) one. A child moved within the panel swaps places with the other one; a child from
 * elsewhere goes only into an empty area.
 */
@SuppressWarnings("serial")
public class DefaultHorizontalSplitPanelDropHandler extends
        AbstractDefaultSplitPanelDropHandler {

    public DefaultHorizontalSplitPanelDropHandler() {
        super(HorizontalDropLocation.LEFT);
    }
}
