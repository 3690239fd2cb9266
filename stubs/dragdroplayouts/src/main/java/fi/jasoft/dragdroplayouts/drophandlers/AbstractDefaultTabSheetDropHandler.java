/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.details.IndexedTargetDetails;

/**
 * Base of the default drop handlers of the tab sheet and the accordion: puts the dragged child as
 * a tab next to the tab under the pointer, after it or before it by the drop location over it.
 */
@SuppressWarnings("serial")
public abstract class AbstractDefaultTabSheetDropHandler extends
        AbstractDefaultLayoutDropHandler {

    /**
     * Moves the dragged tab to its new place.
     */
    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        TabSheet tabs = (TabSheet) event.getTargetDetails().getTarget();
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
        TabSheet tabs = (TabSheet) event.getTargetDetails().getTarget();
        Component component = getDraggedComponent(event);
        tabs.addTab(component, clampIndex(getIndex(event), tabs.getComponentCount()));
    }

    private int getIndex(DragAndDropEvent event) {
        IndexedTargetDetails<?> details = (IndexedTargetDetails<?>) event
                .getTargetDetails();
        return details.getOverIndex() + (isAfter(details.getDropLocation()) ? 1 : 0);
    }

    /**
     * @return whether a drop at the location over a tab puts the new tab after it
     */
    abstract boolean isAfter(Enum<?> location);
}
