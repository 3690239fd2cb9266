/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.events;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Accepts a drop whose vertical drop location (drop detail
 * {@link Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}) is the given one. Painted for the client
 * with the attribute "location" holding the location's name.
 */
@SuppressWarnings("serial")
public class VerticalLocationIs extends LocationIs {

    public static final VerticalLocationIs MIDDLE = new VerticalLocationIs(
            VerticalDropLocation.MIDDLE);

    private VerticalLocationIs(VerticalDropLocation location) {
        super(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION, location);
    }
}
