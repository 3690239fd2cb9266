/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.criteria;

import com.vaadin.client.UIDL;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 * Client side of a location criterion: accepts where the drag's drop location (the drop detail
 * under the given key) is the painted one.
 */
abstract class VLocationIs extends VAcceptCriterion {

    private final String detailKey;

    VLocationIs(String detailKey) {
        this.detailKey = detailKey;
    }

    @Override
    protected boolean accept(VDragEvent drag, UIDL configuration) {
        Object location = drag.getDropDetails().get(detailKey);
        return location != null
                && location.toString().equals(
                        configuration.getStringAttribute("location"));
    }
}
