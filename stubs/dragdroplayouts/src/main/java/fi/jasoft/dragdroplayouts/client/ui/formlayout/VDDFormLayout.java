/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.formlayout;

import com.google.gwt.dom.client.Element;
import com.vaadin.client.ui.VFormLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * FormLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the index of the row under the pointer and the vertical place
 * over it.
 */
public class VDDFormLayout extends VFormLayout implements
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
     * Puts the index of the row under the pointer (over none, the last one; -1 when empty) and
     * the place over it in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        int index = getOverRow(drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_INDEX, index);
        VDragDropUtil.putDropLocation(drag, index < 0 ? VerticalDropLocation.MIDDLE
                : VDragDropUtil.getVerticalDropLocation(getRowElement(index),
                        drag, dd.getCellDropRatio()));
    }

    private int getOverRow(VDragEvent drag) {
        int count = table.getRowCount();
        Element over = VDragDropUtil.getElementOver(drag);
        for (int row = 0; over != null && row < count; row++) {
            if (getRowElement(row).isOrHasChild(over)) {
                return row;
            }
        }
        return count - 1;
    }

    private Element getRowElement(int row) {
        return table.getRowFormatter().getElement(row);
    }

    @Override
    public void showDropFeedback(VDragEvent drag, boolean show) {
        int row = show ? getOverRow(drag) : -1;
        dd.emphasis(row < 0 ? null : getRowElement(row), drag,
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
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
