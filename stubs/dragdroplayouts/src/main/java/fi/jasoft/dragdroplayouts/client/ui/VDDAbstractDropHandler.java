/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.dd.VAbstractDropHandler;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 * Drop handler of a component: the server side of the component is the drop target, its accept
 * criterion (from {@link #updateAcceptRules}) decides, and an accepted drop is sent to it with
 * the drag's drop details.
 *
 * @param <W>
 *            the widget of the component
 */
public abstract class VDDAbstractDropHandler<W extends Widget> extends
        VAbstractDropHandler {

    private final ComponentConnector connector;

    public VDDAbstractDropHandler(ComponentConnector connector) {
        this.connector = connector;
    }

    @Override
    public ComponentConnector getConnector() {
        return connector;
    }

    @Override
    public ApplicationConnection getApplicationConnection() {
        return connector.getConnection();
    }

    /**
     * @return the widget of the component that takes the drops
     */
    @SuppressWarnings("unchecked")
    public W getLayout() {
        return (W) connector.getWidget();
    }

    /**
     * An accepted drag is handled as a drag over the component.
     */
    @Override
    protected void dragAccepted(VDragEvent drag) {
        dragOver(drag);
    }
}
