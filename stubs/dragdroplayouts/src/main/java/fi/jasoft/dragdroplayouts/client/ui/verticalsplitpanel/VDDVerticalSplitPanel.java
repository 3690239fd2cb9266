/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.Window;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.VSplitPanelVertical;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * VerticalSplitPanel whose contents can be dragged to other layouts, and which takes drops: the
 * drop details tell the area under the pointer, TOP for the first and BOTTOM for the second.
 */
public class VDDVerticalSplitPanel extends VSplitPanelVertical implements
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

    public VDDVerticalSplitPanel() {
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
     * Puts the area under the pointer in the drop details: TOP before the splitter's middle,
     * else BOTTOM.
     */
    protected void updateDragDetails(VDragEvent drag) {
        NativeEvent event = drag.getCurrentGwtEvent();
        VerticalDropLocation location = VerticalDropLocation.BOTTOM;
        if (event != null) {
            int middle = splitter.getAbsoluteTop() - Window.getScrollTop()
                    + splitter.getOffsetHeight() / 2;
            if (WidgetUtil.getTouchOrMouseClientY(event) < middle) {
                location = VerticalDropLocation.TOP;
            }
        }
        drag.getDropDetails().put(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION, location.name());
    }

    private void emphasis(VDragEvent drag) {
        for (VerticalDropLocation location : VerticalDropLocation.values()) {
            removeStyleName(VDragDropUtil.DRAG_OVER_CHILD_STYLE_PREFIX
                    + location.name().toLowerCase());
        }
        Object location = drag == null ? null : drag.getDropDetails().get(
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
        if (location != null) {
            addStyleName(VDragDropUtil.DRAG_OVER_CHILD_STYLE_PREFIX
                    + location.toString().toLowerCase());
        }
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
