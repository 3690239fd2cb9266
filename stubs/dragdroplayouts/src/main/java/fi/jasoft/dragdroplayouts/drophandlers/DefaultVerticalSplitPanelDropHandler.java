/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel;

/**
 * Puts the dragged child into the first (top) area when dropped there, else into the second
 * (bottom) one. A child moved within the panel swaps places with the other one; a child from
 * elsewhere goes only into an empty area.
 */
@SuppressWarnings("serial")
public class DefaultVerticalSplitPanelDropHandler extends
        AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        DDVerticalSplitPanel.VerticalSplitPanelTargetDetails details = (DDVerticalSplitPanel.VerticalSplitPanelTargetDetails) event
                .getTargetDetails();
        DDVerticalSplitPanel panel = (DDVerticalSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        boolean toFirst = details.getDropLocation() == VerticalDropLocation.TOP;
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
        DDVerticalSplitPanel.VerticalSplitPanelTargetDetails details = (DDVerticalSplitPanel.VerticalSplitPanelTargetDetails) event
                .getTargetDetails();
        DDVerticalSplitPanel panel = (DDVerticalSplitPanel) details.getTarget();
        Component component = getDraggedComponent(event);
        if (details.getDropLocation() == VerticalDropLocation.TOP) {
            if (panel.getFirstComponent() == null) {
                panel.setFirstComponent(component);
            }
        } else if (panel.getSecondComponent() == null) {
            panel.setSecondComponent(component);
        }
    }
}
