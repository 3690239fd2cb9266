/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.verticallayout.DDVerticalLayoutState;
import fi.jasoft.dragdroplayouts.details.IndexedTargetDetails;

import java.util.Map;

/**
 * A VerticalLayout whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDVerticalLayout extends VerticalLayout implements DDLayout {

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
     * Sets the part of a child's height at its top and bottom edges that counts as a drop before or
     * after it; the rest is its middle (0: all middle, 0.5: halves).
     */
    public void setComponentVerticalDropRatio(float ratio) {
        getState().cellVerticalDropRatio = ratio;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new VerticalLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDVerticalLayoutState getState() {
        return (DDVerticalLayoutState) super.getState();
    }

    /**
     * Drop details of this layout: the index of the child under the pointer and where over it.
     */
    public static class VerticalLayoutTargetDetails extends IndexedTargetDetails<VerticalDropLocation> {

        VerticalLayoutTargetDetails(DDVerticalLayout target, Map<String, Object> rawDropData) {
            super(target, rawDropData, VerticalDropLocation.class);
        }
    }
}
