/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDHorizontalLayout;

/**
 * Puts the dragged child before the child under the pointer when dropped on its left part,
 * after it otherwise (an empty layout takes it as its first child).
 */
@SuppressWarnings("serial")
public class DefaultHorizontalLayoutDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        move(event);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        move(event);
    }

    private void move(DragAndDropEvent event) {
        DDHorizontalLayout.HorizontalLayoutTargetDetails details = (DDHorizontalLayout.HorizontalLayoutTargetDetails) event
                .getTargetDetails();
        DDHorizontalLayout layout = (DDHorizontalLayout) details.getTarget();
        Component component = getDraggedComponent(event);
        int index = details.getOverIndex();
        if (details.getDropLocation() != HorizontalDropLocation.LEFT) {
            index++;
        }
        // the layout itself shifts the index of a child that moves down within it
        layout.addComponent(component,
                clampIndex(index, layout.getComponentCount()));
    }
}
