/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDCssLayout;

/**
 * Puts the dragged child after the child under the pointer when dropped on its bottom or right
 * part, before it otherwise; over no child, first for a top or left drop, else last.
 */
@SuppressWarnings("serial")
public class DefaultCssLayoutDropHandler extends
        AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        DDCssLayout.CssLayoutTargetDetails details = (DDCssLayout.CssLayoutTargetDetails) event
                .getTargetDetails();
        DDCssLayout layout = (DDCssLayout) details.getTarget();
        Component component = getDraggedComponent(event);
        boolean after = details.getVerticalDropLocation() == VerticalDropLocation.BOTTOM
                || details.getHorizontalDropLocation() == HorizontalDropLocation.RIGHT;
        int index;
        if (details.getOverComponent() == layout
                || details.getOverComponent() == null) {
            index = after ? -1 : 0;
        } else {
            index = details.getOverIndex() + (after ? 1 : 0);
        }
        layout.addComponent(component,
                clampIndex(index, layout.getComponentCount()));
    }
}
