/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.util;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Timer;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VHtml5DragEvent;
import com.vaadin.client.ui.dd.VTransferable;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.VDDAbstractDropHandler;

/**
 * Native HTML5 drops (such as palette items dragged in from an IDE) on a component: the native
 * drag events over its element become a drag over its drop handler, and a native drop is sent to
 * the server as a drop whose transferable carries the dropped text (see
 * {@link Constants#TRANSFERABLE_DETAIL_HTML5_DATA}) and no component. The component is the drag
 * source.
 */
public class HTML5Support {

    /** Delay after a native drag leave before the drag counts as gone (it may come right back). */
    private static final int LEAVE_DELAY_MS = 350;

    private final ComponentConnector connector;
    private final VDDAbstractDropHandler<?> dropHandler;
    private final Element element;
    private VDragEvent vaadinDragEvent;
    private Timer leaveTimer;
    /** The native listeners, kept to remove them. */
    private JavaScriptObject listeners;

    private HTML5Support(ComponentConnector connector,
            VDDAbstractDropHandler<?> dropHandler) {
        this.connector = connector;
        this.dropHandler = dropHandler;
        element = connector.getWidget().getElement();
        hook(element);
    }

    /**
     * Starts listening to native drags over the component's widget.
     *
     * @return the support, to {@link #disable()} it later
     */
    public static HTML5Support enable(ComponentConnector connector,
            VDDAbstractDropHandler<?> dropHandler) {
        return new HTML5Support(connector, dropHandler);
    }

    /**
     * Stops listening to native drags.
     */
    public void disable() {
        cancelLeaveTimer();
        unhook(element);
        if (vaadinDragEvent != null
                && VDragAndDropManager.get().getCurrentDropHandler() == dropHandler) {
            VDragAndDropManager.get().interruptDrag();
        }
        vaadinDragEvent = null;
    }

    private void cancelLeaveTimer() {
        if (leaveTimer != null) {
            leaveTimer.cancel();
            leaveTimer = null;
        }
    }

    private boolean isCurrent() {
        return vaadinDragEvent != null
                && VDragAndDropManager.get().getCurrentDropHandler() == dropHandler;
    }

    boolean dragEnter(VHtml5DragEvent event) {
        cancelLeaveTimer();
        if (!isCurrent()) {
            VDragDropUtil.clearDraggedWidget();
            VTransferable transferable = new VTransferable();
            transferable.setDragSource(connector);
            VDragAndDropManager manager = VDragAndDropManager.get();
            vaadinDragEvent = manager.startDrag(transferable, event, false);
            if (manager.getCurrentDropHandler() != dropHandler) {
                if (manager.getCurrentDropHandler() != null) {
                    manager.getCurrentDropHandler().dragLeave(vaadinDragEvent);
                }
                manager.setCurrentDropHandler(dropHandler);
                dropHandler.dragEnter(vaadinDragEvent);
            }
        }
        event.preventDefault();
        event.stopPropagation();
        return false;
    }

    boolean dragOver(VHtml5DragEvent event) {
        if (!isCurrent()) {
            return dragEnter(event);
        }
        cancelLeaveTimer();
        vaadinDragEvent.setCurrentGwtEvent(event);
        vaadinDragEvent.setElementOver((Element) event.getEventTarget().cast());
        dropHandler.dragOver(vaadinDragEvent);
        event.setDropEffect("copy");
        event.preventDefault();
        event.stopPropagation();
        return false;
    }

    boolean dragLeave(VHtml5DragEvent event) {
        cancelLeaveTimer();
        leaveTimer = new Timer() {
            @Override
            public void run() {
                leaveTimer = null;
                if (isCurrent()) {
                    VDragAndDropManager.get().interruptDrag();
                }
                vaadinDragEvent = null;
            }
        };
        leaveTimer.schedule(LEAVE_DELAY_MS);
        event.stopPropagation();
        return false;
    }

    boolean drop(VHtml5DragEvent event) {
        cancelLeaveTimer();
        event.preventDefault();
        event.stopPropagation();
        if (!isCurrent()) {
            return false;
        }
        vaadinDragEvent.setCurrentGwtEvent(event);
        vaadinDragEvent.setElementOver((Element) event.getEventTarget().cast());
        VTransferable transferable = vaadinDragEvent.getTransferable();
        String text = null;
        JsArrayString types = event.getTypes();
        for (int i = 0; types != null && i < types.length(); i++) {
            String type = types.get(i);
            if ("Files".equals(type)) {
                continue;
            }
            String data = event.getDataAsText(type);
            if (data != null) {
                transferable.setData(type, data);
                if (text == null || "text/plain".equals(type)) {
                    text = data;
                }
            }
        }
        if (text == null) {
            // browsers that list no types still give the text under this name
            text = event.getDataAsText("Text");
        }
        if (text != null) {
            transferable.setData(Constants.TRANSFERABLE_DETAIL_HTML5_DATA, text);
        }
        VDragAndDropManager.get().endDrag();
        vaadinDragEvent = null;
        return false;
    }

    private native void hook(Element el)
    /*-{
        var me = this;
        var listeners = {
            dragenter: $entry(function(ev) {
                return me.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::dragEnter(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
            }),
            dragover: $entry(function(ev) {
                return me.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::dragOver(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
            }),
            dragleave: $entry(function(ev) {
                return me.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::dragLeave(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
            }),
            drop: $entry(function(ev) {
                return me.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::drop(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
            })
        };
        for (var type in listeners) {
            el.addEventListener(type, listeners[type], false);
        }
        this.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::listeners = listeners;
    }-*/;

    private native void unhook(Element el)
    /*-{
        var listeners = this.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::listeners;
        if (listeners) {
            for (var type in listeners) {
                el.removeEventListener(type, listeners[type], false);
            }
        }
        this.@fi.jasoft.dragdroplayouts.client.ui.util.HTML5Support::listeners = null;
    }-*/;
}
