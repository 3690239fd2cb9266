package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Tracks whether the last recorded click on the document was a significant
 * click (by the position of the mouse). Written to discern clicks from drags.
 */
final class MouseClickTracker implements Event.NativePreviewHandler {
    /**
     * Created eagerly; one instance is shared by every widget that registers.
     */
    private static MouseClickTracker instance = new MouseClickTracker();

    private boolean lastClickSignificant = true;

    /**
     * The start point is captured on mousedown and the end point on mouseup; a click compares the
     * two.
     */
    private int startMouseX, startMouseY, endMouseX, endMouseY;

    private HandlerRegistration registration;

    private LinkedHashSet<Widget> widgetsUsingTracker = new LinkedHashSet<Widget>();
    private Map<Widget, HandlerRegistration> handlerRegistrations = new HashMap<Widget, HandlerRegistration>();

    private MouseClickTracker() {
        // Singleton
    }

    public static MouseClickTracker get() {
        return instance;
    }

    /**
     * Returns whether the last click on the document was a "significant" click,
     * that is, it didn't come from a drag.
     * 
     * @return whether the last click was significant or not
     */
    public boolean isLastClickWithoutDrag() {
        return lastClickSignificant;
    }

    /**
     * Previews every native event in the document while at least one widget is registered.
     */
    @Override
    public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
        int type = event.getTypeInt();
        NativeEvent e = event.getNativeEvent();
        if (type == Event.ONMOUSEDOWN) {
            startMouseX = e.getClientX();
            startMouseY = e.getClientY();
        } else if (type == Event.ONMOUSEUP) {
            endMouseX = e.getClientX();
            endMouseY = e.getClientY();
        } else if (type == Event.ONCLICK) {
            // A click is significant if the mouse moved at most 3 pixels
            // between press and release
            boolean samePoint = Math.abs(startMouseX - endMouseX)
                    + Math.abs(startMouseY - endMouseY) <= 3;
            lastClickSignificant = samePoint;
        }
    }

    /**
     * Registers a widget; the shared preview handler is added when the first widget registers and
     * removed when the last one detaches.
     */
    public void register(final Widget w) {
        // The check runs before the add, so the first registered widget creates the preview
        // handler exactly once.
        if (widgetsUsingTracker.isEmpty()) {
            // Create an event handler when the first widget interested in
            // clicks starts listening
            registration = Event.addNativePreviewHandler(this);
        }
        // The set ignores duplicates, so registering the same widget twice does not count it
        // twice.
        widgetsUsingTracker.add(w);

        handlerRegistrations.put(w, w.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // remove returns true only for a widget still tracked, so a repeated detach cannot
                // remove the handler twice.
                if (!event.isAttached() && widgetsUsingTracker.remove(w)) {
                    // If there are no more widgets left, stop listening to
                    // clicks
                    if (widgetsUsingTracker.isEmpty()) {
                        registration.removeHandler();
                        // The widget's attach handler is unregistered only when the last widget
                        // leaves; the other widgets keep theirs in the map.
                        handlerRegistrations.remove(w).removeHandler();
                    }
                }
            }
        }));
    }
}
