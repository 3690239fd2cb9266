/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.DDAccordion;
import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Drop details of a {@link DDAccordion}: the tab under the pointer and where over it.
 */
@SuppressWarnings("serial")
public class AccordionTargetDetails extends LayoutTargetDetails {

    public AccordionTargetDetails(DDAccordion target,
            Map<String, Object> rawDropData) {
        super(target, rawDropData);
    }

    /** @return the index of the tab under the pointer */
    public int getOverIndex() {
        return getInt(Constants.DROP_DETAIL_OVER_INDEX);
    }

    /** @return TOP, MIDDLE or BOTTOM of that tab */
    public VerticalDropLocation getDropLocation() {
        return getVertical(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
    }
}
