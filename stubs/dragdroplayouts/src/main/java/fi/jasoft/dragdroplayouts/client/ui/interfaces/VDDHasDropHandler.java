/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.interfaces;

import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;

/**
 * A widget that takes drops through a drop handler it is given; the drag and drop manager finds
 * it through {@link VHasDropHandler}.
 *
 * @param <T>
 *            the kind of drop handler
 */
public interface VDDHasDropHandler<T extends VDropHandler> extends
        VHasDropHandler {

    @Override
    T getDropHandler();

    /**
     * @param dropHandler
     *            the handler, or null when the widget takes no drops
     */
    void setDropHandler(T dropHandler);
}
