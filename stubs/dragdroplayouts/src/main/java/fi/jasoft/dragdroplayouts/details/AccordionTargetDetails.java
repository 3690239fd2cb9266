/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.details;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.DDAccordion;

import java.util.Map;

/**
 * Drop details of a {@link DDAccordion}: the tab under the pointer and where over it (TOP, MIDDLE
 * or BOTTOM).
 */
@SuppressWarnings("serial")
public class AccordionTargetDetails extends
        IndexedTargetDetails<VerticalDropLocation> {

    public AccordionTargetDetails(DDAccordion target,
            Map<String, Object> rawDropData) {
        super(target, rawDropData, VerticalDropLocation.class);
    }
}
