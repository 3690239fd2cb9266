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
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.LegacyComponent;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.formlayout.DDFormLayoutState;
import fi.jasoft.dragdroplayouts.details.LayoutTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.Map;

/**
 * A FormLayout whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler. The handler's accept criterion is painted for the client.
 */
@SuppressWarnings("serial")
public class DDFormLayout extends FormLayout implements DragSource, DropTarget,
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
        return new FormLayoutTargetDetails(this, clientVariables);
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
    protected DDFormLayoutState getState() {
        return (DDFormLayoutState) super.getState();
    }

    /**
     * Drop details of this layout, read from the keys in {@link Constants}.
     */
    public static class FormLayoutTargetDetails extends LayoutTargetDetails {

        FormLayoutTargetDetails(DDFormLayout target, Map<String, Object> rawDropData) {
            super(target, rawDropData);
        }

        /** @return the index of the child under the pointer */
        public int getOverIndex() {
            return getInt(Constants.DROP_DETAIL_OVER_INDEX);
        }

        /** @return where over the child under the pointer the drop is */
        public VerticalDropLocation getDropLocation() {
            return getVertical(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
        }
    }
}
