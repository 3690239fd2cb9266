/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.events;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;

/**
 * Accepts a drop whose drop location (the drop detail under the given key) is the given one.
 * Painted for the client with the attribute "location" holding the location's name.
 */
@SuppressWarnings("serial")
abstract class LocationIs extends ClientSideCriterion {

    private final String detailKey;
    private final Enum<?> location;

    LocationIs(String detailKey, Enum<?> location) {
        this.detailKey = detailKey;
        this.location = location;
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        super.paintContent(target);
        target.addAttribute("location", location.name());
    }

    @Override
    public boolean accept(DragAndDropEvent dragEvent) {
        Object value = dragEvent.getTargetDetails().getData(detailKey);
        return location.name().equals(value);
    }
}
