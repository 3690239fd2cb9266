/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * What every drag-and-drop layout widget shares, whatever widget it extends: children that can be
 * dragged while its drag mode allows it, a drop handler (native HTML5 drops included) while the
 * server paints an accept criterion, and the course of a drag over it. While a drag is over the
 * layout it has the style name {@link VDragDropUtil#DRAG_OVER_STYLE}; at accepted places it shows
 * the drop feedback; around these it runs its own details and hooks ({@link VDDDropTarget}).
 */
public class VDDLayoutSupport {

    private final Widget layout;
    private final VDDDropTarget target;
    private LayoutDragMode dragMode = LayoutDragMode.NONE;
    private double cellDropRatio;
    private VDDLayoutDropHandler dropHandler;
    private HTML5Support html5Support;

    /** The element that shows the drop feedback, or null. */
    private Element emphasized;

    /**
     * Lets a mouse press on a child of the layout start dragging that child, while the drag mode
     * allows it (see {@link VDragDropUtil#startDrag}).
     */
    public <L extends Widget & VDDDropTarget> VDDLayoutSupport(final L layout) {
        this.layout = layout;
        target = layout;
        layout.addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                if (dragMode != LayoutDragMode.NONE
                        && VDragDropUtil.startDrag(layout, event.getNativeEvent())) {
                    event.stopPropagation();
                    event.preventDefault();
                }
            }
        }, MouseDownEvent.getType());
    }

    public void setDragMode(LayoutDragMode dragMode) {
        this.dragMode = dragMode;
    }

    /**
     * @return the part of a child's (tab's, row's) height or width at either edge that counts as a
     *         drop before or after it, in the layouts that place drops by it
     */
    public double getCellDropRatio() {
        return cellDropRatio;
    }

    public void setCellDropRatio(double ratio) {
        cellDropRatio = ratio;
    }

    /**
     * Takes no drop while the layout is itself (or is inside) the component being dragged.
     */
    public VDDLayoutDropHandler getDropHandler() {
        return VDragDropUtil.isInDraggedComponent(layout) ? null : dropHandler;
    }

    public void setDropHandler(VDDLayoutDropHandler dropHandler) {
        this.dropHandler = dropHandler;
    }

    /**
     * Follows the server's drop handler: the layout takes drops, native HTML5 ones too, only
     * while the server paints an accept criterion for it.
     */
    public void updateFromUIDL(ComponentConnector connector, UIDL uidl) {
        dropHandler = VDDLayoutDropHandler.update(dropHandler, connector, this, uidl);
        if (dropHandler == null && html5Support != null) {
            unregister();
        } else if (dropHandler != null && html5Support == null) {
            html5Support = HTML5Support.enable(connector, dropHandler);
        }
    }

    /**
     * Stops taking native HTML5 drops, as the layout's connector goes.
     */
    public void unregister() {
        if (html5Support != null) {
            html5Support.disable();
            html5Support = null;
        }
    }

    void updateDropDetails(VDragEvent drag) {
        target.updateDropDetails(drag);
    }

    void dragEntered(VDragEvent drag) {
        layout.addStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        target.dragEntered(drag);
    }

    void draggedOver(VDragEvent drag, boolean accepted) {
        // again on every move: a state change of the layout resets its style names
        layout.addStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        target.showDropFeedback(drag, accepted);
        target.draggedOver(drag);
    }

    void dragLeft(VDragEvent drag) {
        layout.removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        target.showDropFeedback(drag, false);
        target.dragLeft(drag);
    }

    boolean dropped(VDragEvent drag) {
        layout.removeStyleName(VDragDropUtil.DRAG_OVER_STYLE);
        target.showDropFeedback(drag, false);
        boolean keep = target.dropped(drag);
        target.dragLeft(drag);
        return keep;
    }

    /**
     * Moves the drop feedback to an element: it gets a style name after the drop location (see
     * {@link VDragDropUtil#emphasis}).
     *
     * @param next
     *            the element to show it, or null for none
     * @param location
     *            the drop location over the element (its name)
     */
    public void emphasis(Element next, Object location) {
        emphasized = VDragDropUtil.emphasis(emphasized, next, location);
    }

    /**
     * Moves the drop feedback to an element, after the drop location the drag's drop details hold
     * under the key.
     */
    public void emphasis(Element next, VDragEvent drag, String locationKey) {
        emphasis(next, drag == null ? null : drag.getDropDetails().get(locationKey));
    }
}
