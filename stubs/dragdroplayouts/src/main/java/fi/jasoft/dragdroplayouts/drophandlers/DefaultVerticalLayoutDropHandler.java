/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.shared.ui.dd.VerticalDropLocation;

/**
 * Puts the dragged child before the child under the pointer when dropped on its top part,
 * after it otherwise (an empty layout takes it as its first child).
 */
@SuppressWarnings("serial")
public class DefaultVerticalLayoutDropHandler extends
        AbstractDefaultOrderedLayoutDropHandler {

    public DefaultVerticalLayoutDropHandler() {
        super(VerticalDropLocation.TOP);
    }
}
