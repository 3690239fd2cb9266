/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.shared.ui.dd.HorizontalDropLocation;

/**
 * Puts the dragged child as a tab next to the tab under the pointer: after it unless dropped on its left part.
 */
@SuppressWarnings("serial")
public class DefaultTabSheetDropHandler extends AbstractDefaultTabSheetDropHandler {

    @Override
    boolean isAfter(Enum<?> location) {
        return location != HorizontalDropLocation.LEFT;
    }
}
