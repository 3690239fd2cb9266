/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.dd.VAcceptCallback;
import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;

import java.util.Iterator;

/**
 * Drop handler of a drag-and-drop layout: the layout widget ({@link VDDDropTarget}) fills the
 * drop details of a drag over it, its accept criterion decides at each place, and the widget
 * shows the feedback and may refuse the drop.
 */
public class VDDLayoutDropHandler extends VDDAbstractDropHandler<Widget> {

    /** Tag of the accept criterion the server paints for a drop handler. */
    private static final String ACCEPT_CRITERION_TAG = "-ac";

    private boolean accepted;

    public VDDLayoutDropHandler(ComponentConnector connector) {
        super(connector);
    }

    /**
     * Follows the server's drop handler: the layout takes drops only while the server paints an
     * accept criterion for it.
     *
     * @param handler
     *            the layout's current handler, or null
     * @return the handler to use from now on, or null when the layout takes no drops
     */
    public static VDDLayoutDropHandler update(VDDLayoutDropHandler handler,
            ComponentConnector connector, UIDL uidl) {
        UIDL criterion = findAcceptCriterion(uidl);
        if (criterion == null) {
            return null;
        }
        if (handler == null) {
            handler = new VDDLayoutDropHandler(connector);
        }
        handler.updateAcceptRules(criterion);
        return handler;
    }

    private static UIDL findAcceptCriterion(UIDL uidl) {
        Iterator<Object> children = uidl.getChildIterator();
        while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof UIDL
                    && ACCEPT_CRITERION_TAG.equals(((UIDL) child).getTag())) {
                return (UIDL) child;
            }
        }
        return null;
    }

    private VDDDropTarget getTarget() {
        return (VDDDropTarget) getLayout();
    }

    @Override
    public void dragEnter(VDragEvent drag) {
        getTarget().updateDropDetails(drag);
        getTarget().dragEntered(drag);
        validateOver(drag);
    }

    @Override
    public void dragOver(VDragEvent drag) {
        getTarget().updateDropDetails(drag);
        validateOver(drag);
    }

    /**
     * The accept criterion may depend on the place (the drop details), so it is asked again on
     * every move.
     */
    private void validateOver(final VDragEvent drag) {
        accepted = false;
        validate(new VAcceptCallback() {
            @Override
            public void accepted(VDragEvent event) {
                accepted = true;
                getTarget().draggedOver(drag, true);
            }
        }, drag);
        if (!accepted) {
            getTarget().draggedOver(drag, false);
        }
    }

    @Override
    protected void dragAccepted(VDragEvent drag) {
        // acceptance is followed in validateOver
    }

    @Override
    public void dragLeave(VDragEvent drag) {
        accepted = false;
        getTarget().dragLeft(drag);
    }

    /**
     * A drop is sent to the server only if the criterion accepts the place and the layout keeps
     * it.
     */
    @Override
    public boolean drop(VDragEvent drag) {
        boolean wasAccepted = accepted;
        accepted = false;
        if (!wasAccepted) {
            getTarget().dragLeft(drag);
            return false;
        }
        getTarget().updateDropDetails(drag);
        return getTarget().dropped(drag) && super.drop(drag);
    }
}
