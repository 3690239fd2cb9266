/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.ui.GridLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.gridlayout.DDGridLayoutState;
import fi.jasoft.dragdroplayouts.details.LayoutTargetDetails;

import java.util.Map;

/**
 * A GridLayout whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDGridLayout extends GridLayout implements DDLayout {

    private DropHandler dropHandler;

    /**
     * @param columns
     *            number of columns
     * @param rows
     *            number of rows
     */
    public DDGridLayout(int columns, int rows) {
        super(columns, rows);
    }

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setDropHandler(DropHandler dropHandler) {
        this.dropHandler = dropHandler;
        markAsDirty();
    }

    @Override
    public DropHandler getDropHandler() {
        return dropHandler;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new GridLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDGridLayoutState getState() {
        return (DDGridLayoutState) super.getState();
    }

    /**
     * Drop details of this layout, read from the keys in {@link Constants}.
     */
    public static class GridLayoutTargetDetails extends LayoutTargetDetails {

        GridLayoutTargetDetails(DDGridLayout target, Map<String, Object> rawDropData) {
            super(target, rawDropData);
        }

        /** @return the row of the cell under the pointer */
        public int getOverRow() {
            return getInt(Constants.DROP_DETAIL_ROW);
        }

        /** @return the column of the cell under the pointer */
        public int getOverColumn() {
            return getInt(Constants.DROP_DETAIL_COLUMN);
        }
    }
}
