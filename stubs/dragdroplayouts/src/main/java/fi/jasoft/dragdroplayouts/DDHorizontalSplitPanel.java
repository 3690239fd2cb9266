/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.HorizontalSplitPanel;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel.DDHorizontalSplitPanelState;
import fi.jasoft.dragdroplayouts.details.LocationTargetDetails;

import java.util.Map;

/**
 * A HorizontalSplitPanel whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDHorizontalSplitPanel extends HorizontalSplitPanel implements DDLayout {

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
        return new HorizontalSplitPanelTargetDetails(this, clientVariables);
    }

    @Override
    public DDHorizontalSplitPanelState getState() {
        return (DDHorizontalSplitPanelState) super.getState();
    }

    /**
     * Drop details of this panel: the area under the pointer, LEFT for the first and RIGHT for the
     * second.
     */
    public static class HorizontalSplitPanelTargetDetails extends LocationTargetDetails<HorizontalDropLocation> {

        HorizontalSplitPanelTargetDetails(DDHorizontalSplitPanel target, Map<String, Object> rawDropData) {
            super(target, rawDropData, HorizontalDropLocation.class);
        }
    }
}
