/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.details.LocationTargetDetails;

/**
 * Base of the default drop handlers of the split panels: puts the dragged child into the first
 * area when dropped there, else into the second one. A child moved within the panel swaps places
 * with the other one; a child from elsewhere goes only into an empty area.
 */
@SuppressWarnings("serial")
public abstract class AbstractDefaultSplitPanelDropHandler extends
        AbstractDefaultLayoutDropHandler {

    private final Enum<?> first;

    /**
     * @param first
     *            the drop location of the first area
     */
    protected AbstractDefaultSplitPanelDropHandler(Enum<?> first) {
        this.first = first;
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        LocationTargetDetails<?> details = (LocationTargetDetails<?>) event
                .getTargetDetails();
        AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        boolean toFirst = details.getDropLocation() == first;
        Component firstComponent = panel.getFirstComponent();
        Component secondComponent = panel.getSecondComponent();
        if ((toFirst ? firstComponent : secondComponent) == component) {
            return;
        }
        panel.removeAllComponents();
        panel.setFirstComponent(toFirst ? component : secondComponent);
        panel.setSecondComponent(toFirst ? firstComponent : component);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        LocationTargetDetails<?> details = (LocationTargetDetails<?>) event
                .getTargetDetails();
        AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        if (details.getDropLocation() == first) {
            if (panel.getFirstComponent() == null) {
                panel.setFirstComponent(component);
            }
        } else if (panel.getSecondComponent() == null) {
            panel.setSecondComponent(component);
        }
    }
}
