/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import java.util.Map;

/**
 * Base of the layouts' target details: reads the drop details named in
 * {@link fi.jasoft.dragdroplayouts.client.ui.Constants}.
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
     * @return the vertical location detail, or null when it is missing
     */
    protected VerticalDropLocation getVertical(String key) {
        Object value = getData(key);
        return value == null ? null : VerticalDropLocation.valueOf(value
                .toString());
    }

    /**
     * @return the horizontal location detail, or null when it is missing
     */
    protected HorizontalDropLocation getHorizontal(String key) {
        Object value = getData(key);
        return value == null ? null : HorizontalDropLocation.valueOf(value
                .toString());
    }
}
