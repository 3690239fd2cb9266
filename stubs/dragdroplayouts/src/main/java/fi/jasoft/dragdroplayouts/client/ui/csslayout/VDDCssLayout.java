/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.HasComponentsConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VCssLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

import java.util.List;

/**
 * CssLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the child under the pointer (or the layout itself), its index and
 * the vertical and horizontal place over it.
 */
public class VDDCssLayout extends VCssLayout implements
        VDDHasDropHandler<VDDLayoutDropHandler>, VDDDropTarget {

    private final VDDLayoutSupport dd = new VDDLayoutSupport(this);

    /** Part of a child's height or width at either edge that counts as before or after it. */
    private static final double DROP_RATIO = 0.2;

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
     * Puts the child under the pointer (over none, the layout itself), its index (over none, the
     * last one; -1 when empty) and the places over it in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        ComponentConnector layout = Util.findConnectorFor(this);
        ComponentConnector over = getOverChild(drag);
        List<ComponentConnector> children = ((HasComponentsConnector) layout)
                .getChildComponents();
        Widget locationWidget = over == null ? this : over.getWidget();
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_INDEX,
                over == null ? children.size() - 1 : children.indexOf(over));
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_COMPONENT,
                over == null ? layout : over);
        VDragDropUtil.putDropLocation(drag,
                getVerticalDropLocation(locationWidget, drag));
        VDragDropUtil.putDropLocation(drag,
                getHorizontalDropLocation(locationWidget, drag));
    }

    private ComponentConnector getOverChild(VDragEvent drag) {
        return VDragDropUtil.findChild(Util.findConnectorFor(this),
                VDragDropUtil.getElementOver(drag));
    }

    /**
     * @param container
     *            the child the drag is over, or this layout
     * @return where over it the pointer is, vertically
     */
    protected VerticalDropLocation getVerticalDropLocation(Widget container,
            VDragEvent drag) {
        return VDragDropUtil.getVerticalDropLocation(container.getElement(),
                drag, DROP_RATIO);
    }

    /**
     * @param container
     *            the child the drag is over, or this layout
     * @return where over it the pointer is, horizontally
     */
    protected HorizontalDropLocation getHorizontalDropLocation(
            Widget container, VDragEvent drag) {
        return VDragDropUtil.getHorizontalDropLocation(container.getElement(),
                drag, DROP_RATIO);
    }

    /**
     * The child under the pointer gets a style name after the vertical place over it, or in its
     * middle after the horizontal one.
     */
    @Override
    public void showDropFeedback(VDragEvent drag, boolean show) {
        ComponentConnector over = show ? getOverChild(drag) : null;
        Object location = null;
        if (over != null) {
            location = drag.getDropDetails().get(
                    Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
            if (VerticalDropLocation.MIDDLE.name().equals(location)) {
                location = drag.getDropDetails().get(
                        Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
            }
        }
        dd.emphasis(over == null ? null : over.getWidget().getElement(),
                location);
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
