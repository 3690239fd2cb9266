/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.panel;

import com.vaadin.client.ui.VPanel;
import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;

/**
 * Panel whose content can be dragged to other layouts, and which takes drops (no drop details of
 * its own).
 */
public class VDDPanel extends VPanel implements
        VDDHasDropHandler<VDDLayoutDropHandler>, VDDDropTarget {

    private final VDDLayoutSupport dd = new VDDLayoutSupport(this);

    /**
     * @return the layout's drag and drop support: drag mode, drop handler and drop feedback
     */
    public VDDLayoutSupport getDragDropSupport() {
        return dd;
    }

    @Override
    public VDDLayoutDropHandler getDropHandler() {
        return dd.getDropHandler();
    }

    @Override
    public void setDropHandler(VDDLayoutDropHandler dropHandler) {
        dd.setDropHandler(dropHandler);
    }

    /**
     * A panel has no drop details of its own.
     */
    protected void updateDragDetails(VDragEvent drag) {
    }

    /**
     * A panel shows no drop feedback of its own.
     */
    @Override
    public void showDropFeedback(VDragEvent drag, boolean show) {
    }

    @Override
    public void updateDropDetails(VDragEvent drag) {
        updateDragDetails(drag);
    }

    @Override
    public void dragEntered(VDragEvent drag) {
        postEnterHook(drag);
    }

    @Override
    public void draggedOver(VDragEvent drag) {
        postOverHook(drag);
    }

    @Override
    public void dragLeft(VDragEvent drag) {
        postLeaveHook(drag);
    }

    @Override
    public boolean dropped(VDragEvent drag) {
        return postDropHook(drag);
    }

    /**
     * Called when a drag enters the layout.
     */
    protected void postEnterHook(VDragEvent drag) {
    }

    /**
     * Called after each move of a drag over the layout.
     */
    protected void postOverHook(VDragEvent drag) {
    }

    /**
     * Called when a drag leaves the layout, or ends on it.
     */
    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Called on a drop, before it is sent to the server.
     *
     * @return false to refuse the drop
     */
    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }
}
