/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.event.dd.DropTarget;

import java.util.Map;

/**
 * Drop details of a layout that tells where over the child (tab, area) under the pointer the drop
 * is, as a vertical or horizontal drop location.
 *
 * @param <L>
 *            {@code VerticalDropLocation} or {@code HorizontalDropLocation}
 */
@SuppressWarnings("serial")
public class LocationTargetDetails<L extends Enum<L>> extends LayoutTargetDetails {

    private final Class<L> locationType;

    protected LocationTargetDetails(DropTarget target,
            Map<String, Object> rawDropData, Class<L> locationType) {
        super(target, rawDropData);
        this.locationType = locationType;
    }

    /** @return where over the child (tab, area) under the pointer the drop is */
    public L getDropLocation() {
        return getLocation(locationType);
    }
}
