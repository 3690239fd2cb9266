/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragSource;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.LegacyComponent;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel.DDHorizontalSplitPanelState;
import fi.jasoft.dragdroplayouts.details.LayoutTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.Map;

/**
 * A HorizontalSplitPanel whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler. The handler's accept criterion is painted for the client.
 */
@SuppressWarnings("serial")
public class DDHorizontalSplitPanel extends HorizontalSplitPanel implements DragSource, DropTarget,
        LegacyComponent {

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
    public Transferable getTransferable(Map<String, Object> rawVariables) {
        return new LayoutBoundTransferable(this, rawVariables);
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        if (dropHandler != null) {
            dropHandler.getAcceptCriterion().paint(target);
        }
    }

    @Override
    public void changeVariables(Object source, Map<String, Object> variables) {
        // drops come through the drag and drop service, not as variables
    }

    @Override
    public DDHorizontalSplitPanelState getState() {
        return (DDHorizontalSplitPanelState) super.getState();
    }

    /**
     * Drop details of this layout, read from the keys in {@link Constants}.
     */
    public static class HorizontalSplitPanelTargetDetails extends LayoutTargetDetails {

        HorizontalSplitPanelTargetDetails(DDHorizontalSplitPanel target, Map<String, Object> rawDropData) {
            super(target, rawDropData);
        }

        /** @return where over the panel: LEFT is the first area, RIGHT the second; the drop is */
        public HorizontalDropLocation getDropLocation() {
            return getHorizontal(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        }
    }
}
