/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.gridlayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.Window;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ComputedStyle;
import com.vaadin.client.Util;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.VGridLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * GridLayout whose children can be dragged within it and to other layouts, and which takes
 * drops: the drop details are the row and column of the cell under the pointer and the places
 * over it.
 */
public class VDDGridLayout extends VGridLayout implements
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

    /** Part of a cell's height or width at either edge that counts as before or after it. */
    private static final double DROP_RATIO = 0.2;

    /**
     * A cell of the grid, in pixels from the layout's top left corner.
     */
    public static class CellDetails {
        public int row;
        public int column;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** The child wrapper that shows the drop feedback, or null. */
    private Element emphasized;

    public VDDGridLayout() {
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
            emphasis(getCellDetails(drag), drag);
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
     * @return the cell under the pointer, or null (outside the cells, or before the first layout)
     */
    protected CellDetails getCellDetails(VDragEvent drag) {
        NativeEvent event = drag == null ? null : drag.getCurrentGwtEvent();
        int[] widths = getColumnWidths();
        int[] heights = getRowHeights();
        if (event == null || widths == null || heights == null) {
            return null;
        }
        int[] padding = new ComputedStyle(getElement()).getPadding();
        int x = WidgetUtil.getTouchOrMouseClientX(event)
                - (getAbsoluteLeft() - Window.getScrollLeft());
        int y = WidgetUtil.getTouchOrMouseClientY(event)
                - (getAbsoluteTop() - Window.getScrollTop());
        CellDetails cell = new CellDetails();
        cell.column = findSpan(widths, padding[3], getHorizontalSpacing(), x);
        cell.row = findSpan(heights, padding[0], getVerticalSpacing(), y);
        if (cell.column < 0 || cell.row < 0) {
            return null;
        }
        cell.x = spanStart(widths, padding[3], getHorizontalSpacing(),
                cell.column);
        cell.y = spanStart(heights, padding[0], getVerticalSpacing(),
                cell.row);
        cell.width = widths[cell.column];
        cell.height = heights[cell.row];
        return cell;
    }

    private static int findSpan(int[] sizes, int start, int spacing, int at) {
        int from = start;
        for (int i = 0; i < sizes.length; i++) {
            if (at >= from && at < from + sizes[i] + spacing) {
                return i;
            }
            from += sizes[i] + spacing;
        }
        return -1;
    }

    private static int spanStart(int[] sizes, int start, int spacing,
            int index) {
        int from = start;
        for (int i = 0; i < index; i++) {
            from += sizes[i] + spacing;
        }
        return from;
    }

    /**
     * Puts the row and column of the cell under the pointer and the places over it in the drop
     * details; outside the cells, row and column -1 and no places.
     */
    protected void updateDragDetails(VDragEvent drag) {
        CellDetails cell = getCellDetails(drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_ROW,
                cell == null ? -1 : cell.row);
        drag.getDropDetails().put(Constants.DROP_DETAIL_COLUMN,
                cell == null ? -1 : cell.column);
        if (cell == null) {
            drag.getDropDetails().remove(
                    Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
            drag.getDropDetails().remove(
                    Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        } else {
            drag.getDropDetails().put(
                    Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION,
                    getVerticalDropLocation(cell, drag).name());
            drag.getDropDetails().put(
                    Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION,
                    getHorizontalDropLocation(cell, drag).name());
        }
    }

    /**
     * @return where over the cell the pointer is, horizontally
     */
    protected HorizontalDropLocation getHorizontalDropLocation(
            CellDetails cell, VDragEvent drag) {
        float from = (WidgetUtil.getTouchOrMouseClientX(drag
                .getCurrentGwtEvent())
                - (getAbsoluteLeft() - Window.getScrollLeft()) - cell.x)
                / (float) Math.max(cell.width, 1);
        return from < DROP_RATIO ? HorizontalDropLocation.LEFT
                : from > 1 - DROP_RATIO ? HorizontalDropLocation.RIGHT
                        : HorizontalDropLocation.CENTER;
    }

    /**
     * @return where over the cell the pointer is, vertically
     */
    protected VerticalDropLocation getVerticalDropLocation(CellDetails cell,
            VDragEvent drag) {
        float from = (WidgetUtil.getTouchOrMouseClientY(drag
                .getCurrentGwtEvent())
                - (getAbsoluteTop() - Window.getScrollTop()) - cell.y)
                / (float) Math.max(cell.height, 1);
        return from < DROP_RATIO ? VerticalDropLocation.TOP
                : from > 1 - DROP_RATIO ? VerticalDropLocation.BOTTOM
                        : VerticalDropLocation.MIDDLE;
    }

    /**
     * Shows the cell the drag is over: the wrapper of the child there gets a style name.
     *
     * @param cell
     *            the cell under the pointer, or null to clear the feedback
     */
    protected void emphasis(CellDetails cell, VDragEvent event) {
        Element wrapper = null;
        if (cell != null && event != null) {
            ComponentConnector child = VDragDropUtil.findChild(
                    Util.findConnectorFor(this),
                    VDragDropUtil.getElementOver(event));
            if (child != null) {
                wrapper = child.getWidget().getElement().getParentElement();
            }
        }
        emphasized = VDragDropUtil.emphasis(emphasized, wrapper,
                HorizontalDropLocation.CENTER.name());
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
