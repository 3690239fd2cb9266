/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.ui.Panel;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.panel.DDPanelState;

import java.util.Map;

/**
 * A Panel whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDPanel extends Panel implements DDLayout {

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
        return new TargetDetailsImpl(clientVariables, this);
    }

    /**
     * Paints the drop handler's accept criterion (see {@link DDLayout}), not the panel's actions.
     */
    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        DDLayout.super.paintContent(target);
    }

    /**
     * Takes no variables (see {@link DDLayout}), not even the panel's actions.
     */
    @Override
    public void changeVariables(Object source, Map<String, Object> variables) {
        DDLayout.super.changeVariables(source, variables);
    }

    @Override
    protected DDPanelState getState() {
        return (DDPanelState) super.getState();
    }
}
