/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.csslayout.CssLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDCssLayout;

/**
 * Connector of {@link DDCssLayout}: passes the drag mode to the widget's
 * drag and drop support, and lets the support follow the server's drop handler.
 */
@Connect(DDCssLayout.class)
public class DDCssLayoutConnector extends CssLayoutConnector implements Paintable {

    @Override
    public VDDCssLayout getWidget() {
        return (VDDCssLayout) super.getWidget();
    }

    @Override
    public DDCssLayoutState getState() {
        return (DDCssLayoutState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().getDragDropSupport().setDragMode(getState().dragMode);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        getWidget().getDragDropSupport().updateFromUIDL(this, uidl);
    }

    @Override
    public void onUnregister() {
        getWidget().getDragDropSupport().unregister();
        super.onUnregister();
    }
}
