/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.interfaces;

import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A drag-and-drop layout widget: its children can be dragged (see {@link #getDragMode()}) and its
 * drop handler tells it where a drag is. The widget fills the drop details and runs its hooks.
 */
public interface VDDDropTarget {

    /**
     * @return how the children can be dragged
     */
    LayoutDragMode getDragMode();

    /**
     * Puts in the drag's drop details where over the layout the drag is; the accept criterion
     * reads them.
     */
    void updateDropDetails(VDragEvent drag);

    /**
     * A drag entered the layout.
     */
    void dragEntered(VDragEvent drag);

    /**
     * The drag moved over the layout.
     *
     * @param accepted
     *            whether the accept criterion takes a drop at this place
     */
    void draggedOver(VDragEvent drag, boolean accepted);

    /**
     * The drag left the layout.
     */
    void dragLeft(VDragEvent drag);

    /**
     * The drag was dropped on the layout, at an accepted place.
     *
     * @return false to refuse the drop
     */
    boolean dropped(VDragEvent drag);
}
