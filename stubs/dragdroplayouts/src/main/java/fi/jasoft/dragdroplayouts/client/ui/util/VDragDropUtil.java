/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.util;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.HasComponentsConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.DDUtil;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VTransferable;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;

/**
 * What the drag-and-drop layout widgets share: dragging a child out of a layout, finding what a
 * drag is over, drop locations and the drop feedback style names.
 */
public final class VDragDropUtil {

    /** Style name of a layout while an accepted drag is over it. */
    public static final String DRAG_OVER_STYLE = "v-dd-over";

    /**
     * Prefix of the style name of the child (tab, cell, area) a drag is over; the drop location
     * follows in lower case, e.g. "v-dd-over-top".
     */
    public static final String DRAG_OVER_CHILD_STYLE_PREFIX = "v-dd-over-";

    /** The component being dragged out of a layout, null between such drags. */
    private static Widget draggedWidget;

    private VDragDropUtil() {
    }

    /**
     * Lets a mouse press on a child of the layout start dragging that child, while the layout's
     * drag mode allows it. The drag source is the layout, the transferable carries the child
     * under {@link Constants#TRANSFERABLE_DETAIL_COMPONENT}, the drag image is a copy of the child.
     */
    public static HandlerRegistration makeChildrenDraggable(final Widget layout) {
        return layout.addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                if (startDrag(layout, event.getNativeEvent())) {
                    event.stopPropagation();
                    event.preventDefault();
                }
            }
        }, MouseDownEvent.getType());
    }

    private static boolean startDrag(Widget layout, NativeEvent event) {
        if (event.getButton() != NativeEvent.BUTTON_LEFT
                || ((VDDDropTarget) layout).getDragMode() == LayoutDragMode.NONE) {
            return false;
        }
        ComponentConnector layoutConnector = Util.findConnectorFor(layout);
        if (layoutConnector == null || !layoutConnector.isEnabled()) {
            return false;
        }
        Element target = event.getEventTarget().cast();
        ComponentConnector child = findChild(layoutConnector, target);
        if (child == null) {
            return false;
        }
        VTransferable transferable = new VTransferable();
        transferable.setDragSource(layoutConnector);
        transferable.setData(Constants.TRANSFERABLE_DETAIL_COMPONENT, child);
        VDragEvent drag = VDragAndDropManager.get().startDrag(transferable,
                event, true);
        drag.createDragImage(child.getWidget().getElement(), true);
        setDraggedWidget(child.getWidget());
        return true;
    }

    /**
     * Remembers the dragged component until the mouse button is released, so that it and the
     * layouts inside it take no drop of itself.
     */
    private static void setDraggedWidget(Widget widget) {
        draggedWidget = widget;
        final HandlerRegistration[] registration = new HandlerRegistration[1];
        registration[0] = Event
                .addNativePreviewHandler(new Event.NativePreviewHandler() {
                    @Override
                    public void onPreviewNativeEvent(
                            Event.NativePreviewEvent event) {
                        if (event.getTypeInt() == Event.ONMOUSEUP) {
                            registration[0].removeHandler();
                            Scheduler.get().scheduleDeferred(
                                    new Scheduler.ScheduledCommand() {
                                        @Override
                                        public void execute() {
                                            draggedWidget = null;
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Forgets a dragged component, as a native drag from outside the page starts.
     */
    static void clearDraggedWidget() {
        draggedWidget = null;
    }

    /**
     * @return whether the widget is the component being dragged or inside it
     */
    public static boolean isInDraggedComponent(Widget widget) {
        return draggedWidget != null
                && draggedWidget.getElement().isOrHasChild(widget.getElement());
    }

    /**
     * @return the child of the layout that holds the element, or null
     */
    public static ComponentConnector findChild(ComponentConnector layout,
            Element element) {
        if (element == null || !(layout instanceof HasComponentsConnector)) {
            return null;
        }
        for (ComponentConnector child : ((HasComponentsConnector) layout)
                .getChildComponents()) {
            Widget widget = child.getWidget();
            if (widget.isAttached()
                    && widget.getElement().isOrHasChild(element)) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the element the drag is over (the drag image excluded), or null
     */
    public static Element getElementOver(VDragEvent drag) {
        return drag.getElementOver();
    }

    /**
     * @return the widget of the panel the drag is over; over none of them the last one, in an
     *         empty panel null
     */
    public static Widget getOverWidget(ComplexPanel panel, VDragEvent drag) {
        int count = panel.getWidgetCount();
        if (count == 0) {
            return null;
        }
        Element over = getElementOver(drag);
        if (over != null) {
            for (int i = 0; i < count; i++) {
                Widget widget = panel.getWidget(i);
                if (widget.getElement().isOrHasChild(over)) {
                    return widget;
                }
            }
        }
        return panel.getWidget(count - 1);
    }

    /**
     * @return where over the element the pointer is, by the given part of its height at either
     *         edge; MIDDLE when the drag has no pointer event
     */
    public static VerticalDropLocation getVerticalDropLocation(
            Element element, VDragEvent drag, double ratio) {
        if (drag == null || drag.getCurrentGwtEvent() == null) {
            return VerticalDropLocation.MIDDLE;
        }
        return DDUtil.getVerticalDropLocation(element,
                drag.getCurrentGwtEvent(), ratio);
    }

    /**
     * @return where over the element the pointer is, by the given part of its width at either
     *         edge; CENTER when the drag has no pointer event
     */
    public static HorizontalDropLocation getHorizontalDropLocation(
            Element element, VDragEvent drag, double ratio) {
        if (drag == null || drag.getCurrentGwtEvent() == null) {
            return HorizontalDropLocation.CENTER;
        }
        return DDUtil.getHorizontalDropLocation(element,
                drag.getCurrentGwtEvent(), ratio);
    }

    /**
     * Moves the drop feedback from one element to another.
     *
     * @param previous
     *            the element that shows it now, or null
     * @param next
     *            the element to show it, or null for none
     * @param location
     *            the drop location over the next element (its name)
     * @return the element that shows it now
     */
    public static Element emphasis(Element previous, Element next,
            Object location) {
        if (previous != null) {
            for (String name : new String[] { "top", "middle", "bottom",
                    "left", "center", "right" }) {
                previous.removeClassName(DRAG_OVER_CHILD_STYLE_PREFIX + name);
            }
        }
        if (next != null && location != null) {
            next.addClassName(DRAG_OVER_CHILD_STYLE_PREFIX
                    + location.toString().toLowerCase());
        }
        return next;
    }
}
