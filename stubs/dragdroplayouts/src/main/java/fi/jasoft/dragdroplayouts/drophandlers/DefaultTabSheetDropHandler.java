/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDTabSheet;

/**
 * Puts the dragged child as a tab next to the tab under the pointer: after it unless dropped on its left part.
 */
@SuppressWarnings("serial")
public class DefaultTabSheetDropHandler extends AbstractDefaultLayoutDropHandler {

    /**
     * Moves the dragged tab to its new place.
     */
    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        DDTabSheet tabs = (DDTabSheet) event.getTargetDetails().getTarget();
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
        DDTabSheet tabs = (DDTabSheet) event.getTargetDetails().getTarget();
        Component component = getDraggedComponent(event);
        tabs.addTab(component, clampIndex(getIndex(event), tabs.getComponentCount()));
    }

    private static int getIndex(DragAndDropEvent event) {
        DDTabSheet.TabSheetTargetDetails details = (DDTabSheet.TabSheetTargetDetails) event
                .getTargetDetails();
        HorizontalDropLocation location = details.getDropLocation();
        return details.getOverIndex() + (location != HorizontalDropLocation.LEFT ? 1 : 0);
    }
}
