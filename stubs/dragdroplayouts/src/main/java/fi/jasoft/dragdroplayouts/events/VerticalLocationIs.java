/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.events;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Accepts a drop whose vertical drop location (drop detail
 * {@link Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}) is the given one. Painted for the client
 * with the attribute "location" holding the location's name.
 */
@SuppressWarnings("serial")
public class VerticalLocationIs extends ClientSideCriterion {

    public static final VerticalLocationIs MIDDLE = new VerticalLocationIs(
            VerticalDropLocation.MIDDLE);

    private final VerticalDropLocation location;

    private VerticalLocationIs(VerticalDropLocation location) {
        this.location = location;
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        super.paintContent(target);
        target.addAttribute("location", location.name());
    }

    @Override
    public boolean accept(DragAndDropEvent dragEvent) {
        Object value = dragEvent.getTargetDetails().getData(
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
        return location.name().equals(value);
    }
}
