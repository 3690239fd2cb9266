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

import java.util.Iterator;

/**
 * Drop handler of a drag-and-drop layout: the layout widget (through its {@link VDDLayoutSupport})
 * fills the drop details of a drag over it, its accept criterion decides at each place, and the
 * widget shows the feedback and may refuse the drop.
 */
public class VDDLayoutDropHandler extends VDDAbstractDropHandler<Widget> {

    /** Tag of the accept criterion the server paints for a drop handler. */
    private static final String ACCEPT_CRITERION_TAG = "-ac";

    private final VDDLayoutSupport target;
    private boolean accepted;

    public VDDLayoutDropHandler(ComponentConnector connector,
            VDDLayoutSupport target) {
        super(connector);
        this.target = target;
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
            ComponentConnector connector, VDDLayoutSupport target, UIDL uidl) {
        UIDL criterion = findAcceptCriterion(uidl);
        if (criterion == null) {
            return null;
        }
        if (handler == null) {
            handler = new VDDLayoutDropHandler(connector, target);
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

    @Override
    public void dragEnter(VDragEvent drag) {
        target.updateDropDetails(drag);
        target.dragEntered(drag);
        validateOver(drag);
    }

    @Override
    public void dragOver(VDragEvent drag) {
        target.updateDropDetails(drag);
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
                target.draggedOver(drag, true);
            }
        }, drag);
        if (!accepted) {
            target.draggedOver(drag, false);
        }
    }

    @Override
    protected void dragAccepted(VDragEvent drag) {
        // acceptance is followed in validateOver
    }

    @Override
    public void dragLeave(VDragEvent drag) {
        accepted = false;
        target.dragLeft(drag);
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
            target.dragLeft(drag);
            return false;
        }
        target.updateDropDetails(drag);
        return target.dropped(drag) && super.drop(drag);
    }
}
