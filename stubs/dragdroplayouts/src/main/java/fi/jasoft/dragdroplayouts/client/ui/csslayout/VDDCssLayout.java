/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.HasComponentsConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VCssLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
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

    /** Part of a child's height or width at either edge that counts as before or after it. */
    private static final double DROP_RATIO = 0.2;

    /** The child that shows the drop feedback, or null. */
    private Element emphasized;

    public VDDCssLayout() {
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
        drag.getDropDetails().put(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION,
                getVerticalDropLocation(locationWidget, drag).name());
        drag.getDropDetails().put(
                Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION,
                getHorizontalDropLocation(locationWidget, drag).name());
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

    private void emphasis(VDragEvent drag) {
        ComponentConnector over = drag == null ? null : getOverChild(drag);
        Object location = null;
        if (over != null) {
            location = drag.getDropDetails().get(
                    Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
            if (VerticalDropLocation.MIDDLE.name().equals(location)) {
                location = drag.getDropDetails().get(
                        Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
            }
        }
        emphasized = VDragDropUtil.emphasis(emphasized, over == null ? null
                : over.getWidget().getElement(), location);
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
