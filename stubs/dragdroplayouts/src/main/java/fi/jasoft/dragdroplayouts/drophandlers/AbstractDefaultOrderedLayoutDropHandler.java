/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.AbstractOrderedLayout;

import fi.jasoft.dragdroplayouts.details.IndexedTargetDetails;

/**
 * Base of the default drop handlers of the ordered layouts (vertical, horizontal, form): puts the
 * dragged child before the child under the pointer when dropped on its first part (top or left),
 * after it otherwise (an empty layout takes it as its first child).
 */
@SuppressWarnings("serial")
public abstract class AbstractDefaultOrderedLayoutDropHandler extends
        AbstractDefaultLayoutDropHandler {

    private final Enum<?> before;

    /**
     * @param before
     *            the drop location over a child that puts the dropped one before it
     */
    protected AbstractDefaultOrderedLayoutDropHandler(Enum<?> before) {
        this.before = before;
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        IndexedTargetDetails<?> details = (IndexedTargetDetails<?>) event
                .getTargetDetails();
        AbstractOrderedLayout layout = (AbstractOrderedLayout) details
                .getTarget();
        int index = details.getOverIndex();
        if (details.getDropLocation() != before) {
            index++;
        }
        // the layout itself shifts the index of a child that moves down within it
        layout.addComponent(getDraggedComponent(event),
                clampIndex(index, layout.getComponentCount()));
    }
}
