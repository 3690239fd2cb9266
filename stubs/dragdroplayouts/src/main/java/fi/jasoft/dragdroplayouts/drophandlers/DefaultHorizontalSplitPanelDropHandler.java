/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel;

/**
 * Puts the dragged child into the first (left) area when dropped there, else into the second
 * (right) one. A child moved within the panel swaps places with the other one; a child from
 * elsewhere goes only into an empty area.
 */
@SuppressWarnings("serial")
public class DefaultHorizontalSplitPanelDropHandler extends
        AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails details = (DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();
        DDHorizontalSplitPanel panel = (DDHorizontalSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        boolean toFirst = details.getDropLocation() == HorizontalDropLocation.LEFT;
        Component first = panel.getFirstComponent();
        Component second = panel.getSecondComponent();
        if ((toFirst ? first : second) == component) {
            return;
        }
        panel.removeAllComponents();
        panel.setFirstComponent(toFirst ? component : second);
        panel.setSecondComponent(toFirst ? first : component);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails details = (DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();
        DDHorizontalSplitPanel panel = (DDHorizontalSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        if (details.getDropLocation() == HorizontalDropLocation.LEFT) {
            if (panel.getFirstComponent() == null) {
                panel.setFirstComponent(component);
            }
        } else if (panel.getSecondComponent() == null) {
            panel.setSecondComponent(component);
        }
    }
}
