/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.criteria;

import com.vaadin.client.UIDL;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.AcceptCriterion;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;

/**
 * Client side of {@link HorizontalLocationIs}: accepts where the drag's horizontal drop location is the
 * painted one.
 */
@AcceptCriterion(HorizontalLocationIs.class)
public class VHorizontalLocationIs extends VAcceptCriterion {

    @Override
    protected boolean accept(VDragEvent drag, UIDL configuration) {
        Object location = drag.getDropDetails().get(
                Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        return location != null
                && location.toString().equals(
                        configuration.getStringAttribute("location"));
    }
}
