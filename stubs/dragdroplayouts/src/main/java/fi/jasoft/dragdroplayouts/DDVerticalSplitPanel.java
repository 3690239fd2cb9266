/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.VerticalSplitPanel;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel.DDVerticalSplitPanelState;
import fi.jasoft.dragdroplayouts.details.LocationTargetDetails;

import java.util.Map;

/**
 * A VerticalSplitPanel whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDVerticalSplitPanel extends VerticalSplitPanel implements DDLayout {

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

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new VerticalSplitPanelTargetDetails(this, clientVariables);
    }

    @Override
    public DDVerticalSplitPanelState getState() {
        return (DDVerticalSplitPanelState) super.getState();
    }

    /**
     * Drop details of this panel: the area under the pointer, TOP for the first and BOTTOM for the
     * second.
     */
    public static class VerticalSplitPanelTargetDetails extends LocationTargetDetails<VerticalDropLocation> {

        VerticalSplitPanelTargetDetails(DDVerticalSplitPanel target, Map<String, Object> rawDropData) {
            super(target, rawDropData, VerticalDropLocation.class);
        }
    }
}
