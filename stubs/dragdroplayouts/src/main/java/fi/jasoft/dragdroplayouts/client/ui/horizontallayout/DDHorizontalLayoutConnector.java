/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.horizontallayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.orderedlayout.HorizontalLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDHorizontalLayout;

/**
 * Connector of {@link DDHorizontalLayout}: passes the drag mode and the drop ratio to the widget's
 * drag and drop support, and lets the support follow the server's drop handler.
 */
@Connect(DDHorizontalLayout.class)
public class DDHorizontalLayoutConnector extends HorizontalLayoutConnector implements Paintable {

    @Override
    public VDDHorizontalLayout getWidget() {
        return (VDDHorizontalLayout) super.getWidget();
    }

    @Override
    public DDHorizontalLayoutState getState() {
        return (DDHorizontalLayoutState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().getDragDropSupport().setDragMode(getState().dragMode);
        getWidget().getDragDropSupport().setCellDropRatio(
                getState().cellHorizontalDropRatio);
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
