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
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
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

    private VDDLayoutDropHandler dropHandler;
    private LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Takes no drop while it is itself (or is inside) the component being dragged.
     */
    @Override
    public VDDLayoutDropHandler getDropHandler() {
        return VDragDropUtil.isInDraggedComponent(this) ? null : dropHandler;
    }

    @Override
    public void setDropHandler(VDDLayoutDropHandler dropHandler) {
        this.dropHandler = dropHandler;
    }

    @Override
    public LayoutDragMode getDragMode() {
        return dragMode;
    }

    public void setDragMode(LayoutDragMode dragMode) {
        this.dragMode = dragMode;
    }

    private double cellVerticalDropRatio;

    /** The row that shows the drop feedback, or null. */
    private Element emphasized;

    public VDDFormLayout() {
        VDragDropUtil.makeChildrenDraggable(this);
    }

    @Override
    public void updateDropDetails(VDragEvent drag) {
        updateDragDetails(drag);
    }

    @Override
    public void dragEntered(VDragEvent drag) {
        addStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        postEnterHook(drag);
    }

    @Override
    public void draggedOver(VDragEvent drag, boolean accepted) {
        // again on every move: a state change of the layout resets its style names
        addStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        if (accepted) {
            emphasis(drag);
        } else {
            emphasis(null);
        }
        postOverHook(drag);
    }

    @Override
    public void dragLeft(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        emphasis(null);
        postLeaveHook(drag);
    }

    @Override
    public boolean dropped(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        emphasis(null);
        boolean keep = postDropHook(drag);
        postLeaveHook(drag);
        return keep;
    }

    /**
     * @param ratio
     *            the part of a row's height at either edge that counts as a drop before or after
     *            it
     */
    public void setCellVerticalDropRatio(double ratio) {
        cellVerticalDropRatio = ratio;
    }

    /**
     * Puts the index of the row under the pointer (over none, the last one; -1 when empty) and
     * the place over it in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        int index = getOverRow(drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_INDEX, index);
        VerticalDropLocation location = index < 0 ? VerticalDropLocation.MIDDLE
                : VDragDropUtil.getVerticalDropLocation(getRowElement(index),
                        drag, cellVerticalDropRatio);
        drag.getDropDetails().put(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION,
                location.name());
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

    private void emphasis(VDragEvent drag) {
        int row = drag == null ? -1 : getOverRow(drag);
        emphasized = VDragDropUtil.emphasis(emphasized, row < 0 ? null
                : getRowElement(row), drag == null ? null : drag
                .getDropDetails().get(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION));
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
