/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.horizontallayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.VHorizontalLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * HorizontalLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the index of the child slot under the pointer and the horizontal place
 * over it.
 */
public class VDDHorizontalLayout extends VHorizontalLayout implements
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

    private double cellHorizontalDropRatio;

    /** The slot that shows the drop feedback, or null. */
    private Element emphasized;

    public VDDHorizontalLayout() {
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
            emphasis(VDragDropUtil.getOverWidget(this, drag), drag);
        } else {
            emphasis(null, drag);
        }
        postOverHook(drag);
    }

    @Override
    public void dragLeft(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        emphasis(null, drag);
        postLeaveHook(drag);
    }

    @Override
    public boolean dropped(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        emphasis(null, drag);
        boolean keep = postDropHook(drag);
        postLeaveHook(drag);
        return keep;
    }

    /**
     * @param ratio
     *            the part of a child's width at either edge that counts as a drop before or
     *            after it
     */
    public void setCellHorizontalDropRatio(double ratio) {
        cellHorizontalDropRatio = ratio;
    }

    /**
     * Puts the index of the slot under the pointer (over none, the last one; -1 when empty) and
     * the place over it in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        Widget over = VDragDropUtil.getOverWidget(this, drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_INDEX,
                over == null ? -1 : getWidgetIndex(over));
        HorizontalDropLocation location = over == null ? HorizontalDropLocation.CENTER
                : getHorizontalDropLocation(over, drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION, location.name());
    }

    /**
     * @param widget
     *            the slot the drag is over
     * @return where over it the pointer is
     */
    protected HorizontalDropLocation getHorizontalDropLocation(Widget widget, VDragEvent drag) {
        return VDragDropUtil.getHorizontalDropLocation(widget.getElement(), drag,
                cellHorizontalDropRatio);
    }

    /**
     * Shows where the drop would go: the slot gets a style name after the drop location.
     *
     * @param widget
     *            the slot the drag is over, or null to clear the feedback
     */
    protected void emphasis(Widget widget, VDragEvent event) {
        emphasized = VDragDropUtil.emphasis(emphasized,
                widget == null ? null : widget.getElement(),
                event == null ? null : event.getDropDetails().get(
                        Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION));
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
