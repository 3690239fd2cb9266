/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.tabsheet.DDTabSheetState;
import fi.jasoft.dragdroplayouts.details.IndexedTargetDetails;

import java.util.Map;

/**
 * A TabSheet whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDTabSheet extends TabSheet implements DDLayout {

    private DropHandler dropHandler;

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

    /**
     * Sets the part of a child's width at its left and right edges that counts as a drop before or
     * after it; the rest is its middle (0: all middle, 0.5: halves).
     */
    public void setComponentHorizontalDropRatio(float ratio) {
        getState().cellHorizontalDropRatio = ratio;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new TabSheetTargetDetails(this, clientVariables);
    }

    @Override
    protected DDTabSheetState getState() {
        return (DDTabSheetState) super.getState();
    }

    /**
     * Drop details of this layout: the index of the tab under the pointer and where over it.
     */
    public static class TabSheetTargetDetails extends IndexedTargetDetails<HorizontalDropLocation> {

        TabSheetTargetDetails(DDTabSheet target, Map<String, Object> rawDropData) {
            super(target, rawDropData, HorizontalDropLocation.class);
        }
    }
}
