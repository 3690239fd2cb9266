/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.vaadin.client.ui.VTabsheet;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TabSheet whose tab contents can be dragged to other layouts, and which takes drops: the drop
 * details are the index of the tab under the pointer and the horizontal place over it.
 */
public class VDDTabSheet extends VTabsheet implements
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

    /** Style name of the table cells of the tabs. */
    private static final String TAB_CELL_STYLE = "v-tabsheet-tabitemcell";

    private double cellHorizontalDropRatio;

    /** The tab that shows the drop feedback, or null. */
    private Element emphasized;

    public VDDTabSheet() {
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
     *            the part of a tab's width at either edge that counts as a drop before or after
     *            it
     */
    public void setCellHorizontalDropRatio(double ratio) {
        cellHorizontalDropRatio = ratio;
    }

    private List<Element> getTabCells() {
        List<Element> cells = new ArrayList<Element>();
        NodeList<Element> tds = getElement().getElementsByTagName("td");
        for (int i = 0; i < tds.getLength(); i++) {
            if (tds.getItem(i).getClassName().contains(TAB_CELL_STYLE)) {
                cells.add(tds.getItem(i));
            }
        }
        return cells;
    }

    private Element getOverTab(VDragEvent drag) {
        Element over = drag == null ? null : VDragDropUtil.getElementOver(drag);
        for (Element cell : getTabCells()) {
            if (over != null && cell.isOrHasChild(over)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Puts the index of the tab under the pointer and the place over it in the drop details;
     * over the content, the last tab and RIGHT (after it).
     */
    protected void updateDragDetails(VDragEvent drag) {
        List<Element> cells = getTabCells();
        Element tab = getOverTab(drag);
        drag.getDropDetails().put(Constants.DROP_DETAIL_OVER_INDEX,
                tab == null ? cells.size() - 1 : cells.indexOf(tab));
        HorizontalDropLocation location = tab == null ? HorizontalDropLocation.RIGHT
                : VDragDropUtil.getHorizontalDropLocation(tab, drag,
                        cellHorizontalDropRatio);
        drag.getDropDetails().put(
                Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION, location.name());
    }

    private void emphasis(VDragEvent drag) {
        emphasized = VDragDropUtil.emphasis(emphasized, getOverTab(drag),
                drag == null ? null : drag.getDropDetails().get(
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
