/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDFormLayout;

/**
 * Puts the dragged child before the child under the pointer when dropped on its top part,
 * after it otherwise (an empty layout takes it as its first child).
 */
@SuppressWarnings("serial")
public class DefaultFormLayoutDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        move(event);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        move(event);
    }

    private void move(DragAndDropEvent event) {
        DDFormLayout.FormLayoutTargetDetails details = (DDFormLayout.FormLayoutTargetDetails) event
                .getTargetDetails();
        DDFormLayout layout = (DDFormLayout) details.getTarget();
        Component component = getDraggedComponent(event);
        int index = details.getOverIndex();
        if (details.getDropLocation() != VerticalDropLocation.TOP) {
            index++;
        }
        // the layout itself shifts the index of a child that moves down within it
        layout.addComponent(component,
                clampIndex(index, layout.getComponentCount()));
    }
}
