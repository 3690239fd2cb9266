/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.events;

import com.vaadin.event.TransferableImpl;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * What is dragged from a drag-and-drop layout: the source component is the layout, the dragged
 * child is {@link #getComponent()}. A native HTML5 drop on a layout carries no component.
 */
public class LayoutBoundTransferable extends TransferableImpl {

    public LayoutBoundTransferable(Component sourceComponent,
            Map<String, Object> rawVariables) {
        super(sourceComponent, rawVariables);
    }

    /**
     * @return the dragged child, or null for a native HTML5 drop
     */
    public Component getComponent() {
        return (Component) getData(Constants.TRANSFERABLE_DETAIL_COMPONENT);
    }
}
