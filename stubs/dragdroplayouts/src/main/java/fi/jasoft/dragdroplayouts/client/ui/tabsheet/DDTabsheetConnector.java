/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.tabsheet.TabsheetConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDTabSheet;

/**
 * Connector of {@link DDTabSheet}: passes the drag mode and the drop ratio to the widget's
 * drag and drop support, and lets the support follow the server's drop handler.
 */
@Connect(DDTabSheet.class)
public class DDTabsheetConnector extends TabsheetConnector implements Paintable {

    @Override
    public VDDTabSheet getWidget() {
        return (VDDTabSheet) super.getWidget();
    }

    @Override
    public DDTabSheetState getState() {
        return (DDTabSheetState) super.getState();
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
