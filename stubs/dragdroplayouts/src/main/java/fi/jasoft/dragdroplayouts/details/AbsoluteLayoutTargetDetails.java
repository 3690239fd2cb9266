/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;
import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Drop details of a {@link DDAbsoluteLayout}: where the dropped component is to be placed.
 */
@SuppressWarnings("serial")
public class AbsoluteLayoutTargetDetails extends LayoutTargetDetails {

    public AbsoluteLayoutTargetDetails(DDAbsoluteLayout target,
            Map<String, Object> rawDropData) {
        super(target, rawDropData);
    }

    /** @return the new left offset in pixels */
    public int getRelativeLeft() {
        return getInt(Constants.DROP_DETAIL_RELATIVE_LEFT);
    }

    /** @return the new top offset in pixels */
    public int getRelativeTop() {
        return getInt(Constants.DROP_DETAIL_RELATIVE_TOP);
    }
}
