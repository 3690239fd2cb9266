/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.event.dd.DropTarget;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Drop details of a layout whose children (or tabs) stand in a row: the index of the one under
 * the pointer and where over it the drop is.
 *
 * @param <L>
 *            {@code VerticalDropLocation} or {@code HorizontalDropLocation}
 */
@SuppressWarnings("serial")
public class IndexedTargetDetails<L extends Enum<L>> extends
        LocationTargetDetails<L> {

    protected IndexedTargetDetails(DropTarget target,
            Map<String, Object> rawDropData, Class<L> locationType) {
        super(target, rawDropData, locationType);
    }

    /** @return the index of the child (or tab) under the pointer */
    public int getOverIndex() {
        return getInt(Constants.DROP_DETAIL_OVER_INDEX);
    }
}
