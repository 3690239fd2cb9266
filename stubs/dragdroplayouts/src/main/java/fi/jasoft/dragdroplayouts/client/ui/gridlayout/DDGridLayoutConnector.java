/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.gridlayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.gridlayout.GridLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDGridLayout;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support;

/**
 * Connector of {@link DDGridLayout}: passes the drag mode to the widget, and gives it a
 * drop handler (with native HTML5 drops) while the server paints an accept criterion.
 */
@Connect(DDGridLayout.class)
public class DDGridLayoutConnector extends GridLayoutConnector implements Paintable {

    private VDDLayoutDropHandler dropHandler;
    private HTML5Support html5Support;

    @Override
    public VDDGridLayout getWidget() {
        return (VDDGridLayout) super.getWidget();
    }

    @Override
    public DDGridLayoutState getState() {
        return (DDGridLayoutState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setDragMode(getState().dragMode);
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
