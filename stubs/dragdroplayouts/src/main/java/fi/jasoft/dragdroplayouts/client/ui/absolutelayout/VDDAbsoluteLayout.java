/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers. GWT client code (Java 7 syntax).
 */
package fi.jasoft.dragdroplayouts.client.ui.absolutelayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.dd.VAbstractDropHandler;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VHasDropHandler;
import com.vaadin.client.ui.dd.VTransferable;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Absolute layout widget whose children can be dragged (when the drag mode is not NONE) and
 * which takes drops: it puts the drop details of {@link Constants} for an absolute layout
 * (offsets and size of the dragged component) in the drag. Subclasses can follow a drag through
 * the post*Hook methods.
 */
public class VDDAbsoluteLayout extends VAbsoluteLayout implements VHasDropHandler {

    /** The last mouse down a layout started a drag for, so enclosing layouts leave it. */
    private static NativeEvent lastHandledEvent;

    private LayoutDragMode dragMode = LayoutDragMode.NONE;

    private ComponentConnector connector;

    private final VAbstractDropHandler dropHandler = new VAbstractDropHandler() {

        @Override
        public void dragEnter(VDragEvent drag) {
            updateDragDetails(drag);
            super.dragEnter(drag);
            postEnterHook(drag);
        }

        @Override
        public void dragOver(VDragEvent drag) {
            updateDragDetails(drag);
            postOverHook(drag);
        }

        @Override
        public void dragLeave(VDragEvent drag) {
            postLeaveHook(drag);
        }

        @Override
        public boolean drop(VDragEvent drag) {
            updateDragDetails(drag);
            return postDropHook(drag) && super.drop(drag);
        }

        @Override
        protected void dragAccepted(VDragEvent drag) {
            updateDragDetails(drag);
        }

        @Override
        public ComponentConnector getConnector() {
            return connector;
        }

        @Override
        public ApplicationConnection getApplicationConnection() {
            return connector.getConnection();
        }
    };

    public VDDAbsoluteLayout() {
        addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                startDrag(event.getNativeEvent());
            }
        }, MouseDownEvent.getType());
    }

    @Override
    public VAbstractDropHandler getDropHandler() {
        return dropHandler;
    }

    public void setConnector(ComponentConnector connector) {
        this.connector = connector;
    }

    public void setDragMode(LayoutDragMode dragMode) {
        this.dragMode = dragMode;
    }

    /**
     * Starts dragging the child under the mouse; the drag image is a copy of it.
     */
    private void startDrag(NativeEvent event) {
        if (dragMode == LayoutDragMode.NONE || event == lastHandledEvent
                || event.getButton() != NativeEvent.BUTTON_LEFT) {
            return;
        }
        Element target = Element.as(event.getEventTarget());
        for (int i = 0; i < getWidgetCount(); i++) {
            Widget child = getWidget(i);
            AbsoluteWrapper wrapper = getChildWrapper(child);
            if (wrapper != null && wrapper.getElement().isOrHasChild(target)) {
                lastHandledEvent = event;
                VTransferable transferable = new VTransferable();
                transferable.setDragSource(connector);
                transferable.setData(Constants.TRANSFERABLE_DETAIL_COMPONENT,
                        Util.findConnectorFor(child));
                VDragEvent drag = VDragAndDropManager.get().startDrag(
                        transferable, event, true);
                drag.createDragImage(wrapper.getElement(), true);
                event.preventDefault();
                return;
            }
        }
    }

    /**
     * Puts the offsets of the drag image in this layout (or, when this layout itself is dragged,
     * in the absolute layout holding it) and the size of the dragged component in the drop
     * details.
     */
    protected void updateDragDetails(VDragEvent drag) {
        Element base = canvas;
        ComponentConnector dragged = (ComponentConnector) drag.getTransferable()
                .getData(Constants.TRANSFERABLE_DETAIL_COMPONENT);
        if (dragged != null && dragged.getWidget() == this) {
            VDDAbsoluteLayout holder = WidgetUtil.findWidget(getElement()
                    .getParentElement(), VDDAbsoluteLayout.class);
            if (holder != null) {
                base = holder.canvas;
            }
        }
        int left;
        int top;
        Element image = drag.getDragImage();
        if (image != null) {
            left = image.getAbsoluteLeft() - base.getAbsoluteLeft();
            top = image.getAbsoluteTop() - base.getAbsoluteTop();
        } else {
            NativeEvent event = drag.getCurrentGwtEvent();
            left = WidgetUtil.getTouchOrMouseClientX(event)
                    - base.getAbsoluteLeft();
            top = WidgetUtil.getTouchOrMouseClientY(event)
                    - base.getAbsoluteTop();
        }
        drag.getDropDetails().put(Constants.DROP_DETAIL_RELATIVE_LEFT, left);
        drag.getDropDetails().put(Constants.DROP_DETAIL_RELATIVE_TOP, top);
        if (dragged != null) {
            drag.getDropDetails().put(Constants.DROP_DETAIL_COMPONENT_WIDTH,
                    dragged.getWidget().getOffsetWidth());
            drag.getDropDetails().put(Constants.DROP_DETAIL_COMPONENT_HEIGHT,
                    dragged.getWidget().getOffsetHeight());
        }
    }

    /** Called when a drag enters the layout. */
    protected void postEnterHook(VDragEvent drag) {
    }

    /** Called while a drag moves over the layout. */
    protected void postOverHook(VDragEvent drag) {
    }

    /** Called when a drag leaves the layout. */
    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Called on a drop before it is sent to the server.
     *
     * @return false to cancel the drop
     */
    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }
}
