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
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support;

/**
 * Connector of {@link DDTabSheet}: passes the drag mode and the drop ratio to the widget, and gives it a
 * drop handler (with native HTML5 drops) while the server paints an accept criterion.
 */
@Connect(DDTabSheet.class)
public class DDTabsheetConnector extends TabsheetConnector implements Paintable {

    private VDDLayoutDropHandler dropHandler;
    private HTML5Support html5Support;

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
        getWidget().setDragMode(getState().dragMode);
        getWidget().setCellHorizontalDropRatio(getState().cellHorizontalDropRatio);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        dropHandler = VDDLayoutDropHandler.update(dropHandler, this, uidl);
        getWidget().setDropHandler(dropHandler);
        if (dropHandler == null && html5Support != null) {
            html5Support.disable();
            html5Support = null;
        } else if (dropHandler != null && html5Support == null) {
            html5Support = HTML5Support.enable(this, dropHandler);
        }
    }

    @Override
    public void onUnregister() {
        if (html5Support != null) {
            html5Support.disable();
            html5Support = null;
        }
        super.onUnregister();
    }
}
