/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.verticallayout;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.VVerticalLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * VerticalLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the index of the child slot under the pointer and the vertical place
 * over it.
 */
public class VDDVerticalLayout extends VVerticalLayout implements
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
     * Puts the index of the slot under the pointer (over none, the last one; -1 when empty) and
     * the place over it in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        Widget over = VDragDropUtil.putOverIndex(this, drag);
        VDragDropUtil.putDropLocation(drag, over == null ? VerticalDropLocation.MIDDLE
                : getVerticalDropLocation(over, drag));
    }

    /**
     * @param widget
     *            the slot the drag is over
     * @return where over it the pointer is
     */
    protected VerticalDropLocation getVerticalDropLocation(Widget widget, VDragEvent drag) {
        return VDragDropUtil.getVerticalDropLocation(widget.getElement(), drag,
                dd.getCellDropRatio());
    }

    @Override
    public void showDropFeedback(VDragEvent drag, boolean show) {
        emphasis(show ? VDragDropUtil.getOverWidget(this, drag) : null, drag);
    }

    /**
     * Shows where the drop would go: the slot gets a style name after the drop location.
     *
     * @param widget
     *            the slot the drag is over, or null to clear the feedback
     */
    protected void emphasis(Widget widget, VDragEvent event) {
        dd.emphasis(widget == null ? null : widget.getElement(), event,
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
