/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers. GWT client code (Java 7 syntax).
 */
package fi.jasoft.dragdroplayouts.client.ui.absolutelayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.absolutelayout.AbsoluteLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;

/**
 * Connector of {@link DDAbsoluteLayout}: passes the drag mode and the drop handler's accept
 * criterion (painted by the server) to the widget.
 */
@Connect(DDAbsoluteLayout.class)
public class DDAbsoluteLayoutConnector extends AbsoluteLayoutConnector
        implements Paintable {

    @Override
    protected void init() {
        super.init();
        getWidget().setConnector(this);
    }

    @Override
    public VDDAbsoluteLayout getWidget() {
        return (VDDAbsoluteLayout) super.getWidget();
    }

    @Override
    public DDAbsoluteLayoutState getState() {
        return (DDAbsoluteLayoutState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setDragMode(getState().dragMode);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        UIDL acceptCriterion = uidl.getChildByTagName("-ac");
        if (acceptCriterion != null) {
            getWidget().getDropHandler().updateAcceptRules(acceptCriterion);
        }
    }
}
