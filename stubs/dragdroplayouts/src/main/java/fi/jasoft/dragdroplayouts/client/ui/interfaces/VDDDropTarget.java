/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.interfaces;

import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;

/**
 * A drag-and-drop layout widget as its {@link VDDLayoutSupport} sees it: at each step of a drag
 * over the layout the support calls these, and they run the layout's own details, feedback and
 * hooks.
 */
public interface VDDDropTarget {

    /**
     * Puts in the drag's drop details where over the layout the drag is; the accept criterion
     * reads them.
     */
    void updateDropDetails(VDragEvent drag);

    /**
     * Shows where over the layout an accepted drop would go, or clears that feedback.
     *
     * @param show
     *            false to clear it
     */
    void showDropFeedback(VDragEvent drag, boolean show);

    /**
     * A drag entered the layout.
     */
    void dragEntered(VDragEvent drag);

    /**
     * The drag moved over the layout.
     */
    void draggedOver(VDragEvent drag);

    /**
     * The drag left the layout, or ended on it.
     */
    void dragLeft(VDragEvent drag);

    /**
     * The drag was dropped on the layout, at an accepted place.
     *
     * @return false to refuse the drop
     */
    boolean dropped(VDragEvent drag);
}
