/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

/**
 * Puts the dragged child as a tab next to the tab under the pointer: after it when dropped on its bottom part, before it otherwise.
 */
@SuppressWarnings("serial")
public class DefaultAccordionDropHandler extends AbstractDefaultTabSheetDropHandler {

    @Override
    boolean isAfter(Enum<?> location) {
        return location == VerticalDropLocation.BOTTOM;
    }
}
