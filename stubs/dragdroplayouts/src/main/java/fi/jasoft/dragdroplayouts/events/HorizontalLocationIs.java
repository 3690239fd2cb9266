/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.events;

import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Accepts a drop whose horizontal drop location (drop detail
 * {@link Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION}) is the given one. Painted for the client
 * with the attribute "location" holding the location's name.
 */
@SuppressWarnings("serial")
public class HorizontalLocationIs extends LocationIs {

    public static final HorizontalLocationIs CENTER = new HorizontalLocationIs(
            HorizontalDropLocation.CENTER);

    private HorizontalLocationIs(HorizontalDropLocation location) {
        super(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION, location);
    }
}
