/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Base of the layouts' target details: reads the drop details named in {@link Constants}.
 */
@SuppressWarnings("serial")
public abstract class LayoutTargetDetails extends TargetDetailsImpl {

    protected LayoutTargetDetails(DropTarget target,
            Map<String, Object> rawDropData) {
        super(rawDropData, target);
    }

    /**
     * @return the integer detail, or -1 when it is missing
     */
    protected int getInt(String key) {
        Object value = getData(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    /**
     * @param type
     *            {@link VerticalDropLocation} for the detail
     *            {@link Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}, else the horizontal one
     * @return the drop location detail, or null when it is missing
     */
    protected <L extends Enum<L>> L getLocation(Class<L> type) {
        Object value = getData(type == VerticalDropLocation.class
                ? Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION
                : Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        return value == null ? null : Enum.valueOf(type, value.toString());
    }
}
