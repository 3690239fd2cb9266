/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.DDPanel;

/**
 * Makes the dragged child the panel's content.
 */
@SuppressWarnings("serial")
public class DefaultPanelDropHandler extends AbstractDefaultLayoutDropHandler {

    /**
     * The panel's own content dropped on it stays where it is.
     */
    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // nothing moves
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        DDPanel panel = (DDPanel) event.getTargetDetails().getTarget();
        panel.setContent(getDraggedComponent(event));
    }
}
