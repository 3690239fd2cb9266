package com.vaadin.designer.client.events;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that uses a singleton {@link Event.NativePreviewHandler} to
 * track spacebar and mouse button state and pass events on to registered
 * handlers.
 *
 */
public class SpacebarAwareNativePreviewHandler extends EditableTargetHandler
implements Event.NativePreviewHandler {


    /** Receives events */
    public interface EventHandler {
        void handleEvent(final Event.NativePreviewEvent event);
    }

    /**
     * Single instance so the spacebar and mouse state is tracked once for the whole client.
     */
    private static final SpacebarAwareNativePreviewHandler INSTANCE =
            new SpacebarAwareNativePreviewHandler();


    public static final SpacebarAwareNativePreviewHandler get() {
        return INSTANCE;
    }

    private final List<EventHandler> handlers =
            new ArrayList<EventHandler>();

    /**
     * These flags are updated only while at least one handler is registered, because the native
     * preview hook exists only then.
     */
    private boolean spacebarDepressed;
    private boolean spacebarJustDepressed;
    private boolean mouseDown;
    private HandlerRegistration handlerRegistration;


    private SpacebarAwareNativePreviewHandler() {
    }


    @Override
    public final void onPreviewNativeEvent(final Event.NativePreviewEvent event) {
        final NativeEvent nativeEvent = event.getNativeEvent();
        int type = event.getTypeInt();
        if (type == Event.ONKEYDOWN && nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
            // Key repeat sends keydown many times, so this flag is true only for the first keydown
            // after a release.
            spacebarJustDepressed = !spacebarDepressed;
            spacebarDepressed = true;
        } else if (type == Event.ONKEYUP && nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
            spacebarDepressed = false;
            spacebarJustDepressed = false;
        } else if (type == Event.ONMOUSEDOWN && nativeEvent.getButton() == NativeEvent.BUTTON_LEFT) {
        	mouseDown = true;
        } else if (type == Event.ONMOUSEUP && nativeEvent.getButton() == NativeEvent.BUTTON_LEFT) {
        	mouseDown = false;
        }

        // State is updated before the handlers run, so handlers see the flags for the current
        // event.
        for (final EventHandler handler : handlers) {
            handler.handleEvent(event);
        }
    }

    public boolean isMouseDown() {
		return mouseDown;
	}

    public boolean isSpacebarDepressed() {
        return spacebarDepressed;
    }

    public boolean isSpacebarJustDepressed() {
        return spacebarJustDepressed;
    }

    /** Register a handler to preview events */
    public void register(final EventHandler handler) {
        handlers.add(handler);

        // The native hook is added once, when the first handler arrives.
        if (handlers.size() == 1) {
            handlerRegistration = Event.addNativePreviewHandler(this);
        }

    }

    /** Remove a registered handler */
    public void unregister(final EventHandler handler) {
        // Removing an unknown handler changes nothing, and the hook is dropped only when the list
        // becomes empty.
        handlers.remove(handler);
        if (handlers.isEmpty() && handlerRegistration != null) {
            handlerRegistration.removeHandler();
            handlerRegistration = null;
        }
    }


}
