/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragSource;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.ui.LegacyComponent;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.Map;

/**
 * What the drag-and-drop layouts share on the server: a child dragged out of the layout comes
 * with the layout as the source of a {@link LayoutBoundTransferable}, and the layout takes drops
 * through its drop handler, whose accept criterion is painted for the client.
 */
public interface DDLayout extends DragSource, DropTarget, LegacyComponent {

    @Override
    default Transferable getTransferable(Map<String, Object> rawVariables) {
        return new LayoutBoundTransferable(this, rawVariables);
    }

    @Override
    default void paintContent(PaintTarget target) throws PaintException {
        DropHandler dropHandler = getDropHandler();
        if (dropHandler != null) {
            dropHandler.getAcceptCriterion().paint(target);
        }
    }

    @Override
    default void changeVariables(Object source, Map<String, Object> variables) {
        // drops come through the drag and drop service, not as variables
    }
}
