/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDAccordion;
import fi.jasoft.dragdroplayouts.details.AccordionTargetDetails;

/**
 * Puts the dragged child as a tab next to the tab under the pointer: after it when dropped on its bottom part, before it otherwise.
 */
@SuppressWarnings("serial")
public class DefaultAccordionDropHandler extends AbstractDefaultLayoutDropHandler {

    /**
     * Moves the dragged tab to its new place.
     */
    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        DDAccordion tabs = (DDAccordion) event.getTargetDetails().getTarget();
        TabSheet.Tab tab = tabs.getTab(getDraggedComponent(event));
        int index = getIndex(event);
        // the tab is taken out before it is put back
        if (index > tabs.getTabPosition(tab)) {
            index--;
        }
        tabs.setTabPosition(tab,
                Math.min(Math.max(index, 0), tabs.getComponentCount() - 1));
    }

    /**
     * Adds the dragged child as a new tab.
     */
    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        DDAccordion tabs = (DDAccordion) event.getTargetDetails().getTarget();
        Component component = getDraggedComponent(event);
        tabs.addTab(component, clampIndex(getIndex(event), tabs.getComponentCount()));
    }

    private static int getIndex(DragAndDropEvent event) {
        AccordionTargetDetails details = (AccordionTargetDetails) event
                .getTargetDetails();
        VerticalDropLocation location = details.getDropLocation();
        return details.getOverIndex() + (location == VerticalDropLocation.BOTTOM ? 1 : 0);
    }
}
