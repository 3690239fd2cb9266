/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.absolutelayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

import java.util.Map;

/**
 * AbsoluteLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the new offset of the dropped component in the layout and its
 * size.
 */
public class VDDAbsoluteLayout extends VAbsoluteLayout implements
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

    public VDDAbsoluteLayout() {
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
        postOverHook(drag);
    }

    @Override
    public void dragLeft(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        postLeaveHook(drag);
    }

    @Override
    public boolean dropped(VDragEvent drag) {
        removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        boolean keep = postDropHook(drag);
        postLeaveHook(drag);
        return keep;
    }

    /**
     * Puts the offset of the drag image in the layout (without one, of the pointer) and the size
     * of the dragged component in the drop details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        Map<String, Object> details = drag.getDropDetails();
        Element image = drag.getDragImage();
        NativeEvent event = drag.getCurrentGwtEvent();
        if (image != null) {
            details.put(Constants.DROP_DETAIL_RELATIVE_LEFT,
                    image.getAbsoluteLeft() - canvas.getAbsoluteLeft());
            details.put(Constants.DROP_DETAIL_RELATIVE_TOP,
                    image.getAbsoluteTop() - canvas.getAbsoluteTop());
        } else if (event != null) {
            details.put(Constants.DROP_DETAIL_RELATIVE_LEFT,
                    WidgetUtil.getTouchOrMouseClientX(event)
                            - (canvas.getAbsoluteLeft() - Window.getScrollLeft()));
            details.put(Constants.DROP_DETAIL_RELATIVE_TOP,
                    WidgetUtil.getTouchOrMouseClientY(event)
                            - (canvas.getAbsoluteTop() - Window.getScrollTop()));
        }
        Object component = drag.getTransferable().getData(
                Constants.TRANSFERABLE_DETAIL_COMPONENT);
        if (component instanceof ComponentConnector) {
            Widget widget = ((ComponentConnector) component).getWidget();
            details.put(Constants.DROP_DETAIL_COMPONENT_WIDTH,
                    widget.getOffsetWidth());
            details.put(Constants.DROP_DETAIL_COMPONENT_HEIGHT,
                    widget.getOffsetHeight());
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
