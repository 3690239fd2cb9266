/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDGridLayout;

/**
 * Puts the dragged child into the cell under the pointer if that cell is free.
 */
@SuppressWarnings("serial")
public class DefaultGridLayoutDropHandler extends
        AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        DDGridLayout.GridLayoutTargetDetails details = (DDGridLayout.GridLayoutTargetDetails) event
                .getTargetDetails();
        DDGridLayout layout = (DDGridLayout) details.getTarget();
        Component component = getDraggedComponent(event);
        int column = details.getOverColumn();
        int row = details.getOverRow();
        if (column < 0 || row < 0 || column >= layout.getColumns()
                || row >= layout.getRows()
                || layout.getComponent(column, row) != null) {
            return;
        }
        if (component.getParent() == layout) {
            layout.removeComponent(component);
        }
        layout.addComponent(component, column, row);
    }
}
