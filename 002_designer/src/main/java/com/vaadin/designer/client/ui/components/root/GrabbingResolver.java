package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.designer.client.events.EditableTargetHandler;
import com.vaadin.designer.client.events.SpacebarAwareNativePreviewHandler;

/**
 * Tracks whether the user holds down the spacebar while dragging with the mouse. While grabbing, any ongoing drag
 * and drop operation is interrupted (by using {@link com.vaadin.client.ui.dd.VDragAndDropManager}) and the mouse
 * movement deltas are passed to {@link #onGrabMove(int, int)}.
 * <p>
 * While the spacebar is held the cursor switches to a grab hand, and while dragging to a grabbing hand.
 */
public abstract class GrabbingResolver {

    /**
     * Static, so every resolver reports and changes one page-wide grabbing flag; any instance can
     * end a grab started by another.
     */
    private static boolean grabbing;
    private Element target;
    private final SpacebarAwareNativePreviewHandler.EventHandler previewHandler;
    private boolean grabChildren;

    public GrabbingResolver(Element target) {
        this.target = target;
        this.previewHandler = new GrabPreviewHandler();
    }

    /**
     * Checks if global grabbing is in progress.
     *
     * @return true if a grab is in progress, otherwise false.
     */
    public static boolean isActive() {
        return GrabbingResolver.grabbing;
    }

    /**
     * Changes whether events on descendants of the target are also handled, or only events on the target itself.
     *
     * @param grabChildren true if descendants of the target are also handled, false otherwise
     */
    public void grabChildren(boolean grabChildren) {
        this.grabChildren = grabChildren;
    }

    public void register() {
        SpacebarAwareNativePreviewHandler.get().register(previewHandler);
    }

    public void unregister() {
        SpacebarAwareNativePreviewHandler.get().unregister(previewHandler);
    }

    protected abstract void onGrabMove(int diffX, int diffY);

    /**
     * Checks whether an element belongs to this resolver's target, following the grabChildren
     * setting.
     */
    boolean isCorrectTarget(Element eTarget) {
        if (grabChildren) {
            return target.isOrHasChild(eTarget);
        } else {
            return target.equals(eTarget);
        }
    }

    /**
     * Handles the native events for grabbing.
     */
    private final class GrabPreviewHandler extends EditableTargetHandler implements
            SpacebarAwareNativePreviewHandler.EventHandler {

        private final MouseCursorAssistance mouseAssistance;
        {
            // GWT.create picks a browser-specific cursor helper at compile time, for example
            // IEMouseCursorAssistance.
            mouseAssistance = GWT.create(MouseCursorAssistance.class);
            mouseAssistance.setTarget(target);
        }

        private int startX;
        private int startY;
        private boolean mousePressed;

        /**
         * When set this should stay the same value during a mouse dragging session.
         */
        private boolean spacebarDownBeforeMouseDown;

        /**
         * The target must be set before this runs, since the instance initializer passes it to the
         * cursor helper.
         */
        GrabPreviewHandler() {
        }

        @Override
        public void handleEvent(Event.NativePreviewEvent event) {
            NativeEvent nativeEvent = event.getNativeEvent();
            String type = nativeEvent.getType();
            if ("mousedown".equals(type)) {
                handleMouseDown(event);
            } else if ("mousemove".equals(type)) {
                handleMouseMove(nativeEvent);
            } else if ("mouseup".equals(type)) {
                handleMouseUp(nativeEvent);
            } else if ("click".equals(type)) {
                handleMouseClick(event);
            } else if ("keydown".equals(type) || "keypress".equals(type)) {
                // Both keydown and keypress are handled so the space character never reaches the
                // page, including key repeat while it is held.
                if (nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
                    handleSpaceDown(nativeEvent);
                }
            } else if ("keyup".equals(type)) {
                if (nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
                    handleSpaceUp(nativeEvent);
                }
            }
        }

        private void cancelEvent(Event.NativePreviewEvent event, NativeEvent nativeEvent) {
            event.cancel(); // prevent others from receiving the event
            preventEvent(nativeEvent);
        }

        private void handleMouseClick(Event.NativePreviewEvent event) {
            final NativeEvent nativeEvent = event.getNativeEvent();
            Element target = nativeEvent.getEventTarget().cast();
            // The click that ends a grab is swallowed so it does not also select or activate
            // whatever was under the pointer.
            if (spacebarDownBeforeMouseDown && isCorrectTarget(target)) {
                cancelEvent(event, nativeEvent);
            }
            mousePressed = false;
            // this must be reset every mouse down session, once its click has been handled
            spacebarDownBeforeMouseDown = false;
            GrabbingResolver.grabbing = false;
        }

        private void handleMouseDown(Event.NativePreviewEvent event) {
            final NativeEvent nativeEvent = event.getNativeEvent();
            Element target = nativeEvent.getEventTarget().cast();
            if (isCorrectTarget(target)) {
                mousePressed = true;
                startX = nativeEvent.getClientX();
                startY = nativeEvent.getClientY();
            }
            // Grabbing is decided once at mouse down; pressing space later in the same drag does
            // not start a grab.
            spacebarDownBeforeMouseDown = isSpacebarDepressed();
            if (spacebarDownBeforeMouseDown) {
                mouseAssistance.makeCursorGrabbingHand();
                // The mouse down is cancelled so no drag or selection begins under the grab.
                cancelEvent(event, nativeEvent);
                GrabbingResolver.grabbing = true;
            }
        }

        private void handleMouseMove(NativeEvent nativeEvent) {
            int clientX = nativeEvent.getClientX();
            int clientY = nativeEvent.getClientY();
            mouseAssistance.update(clientX, clientY);
            // This checks the resolver's target field, not the event's target, so moves count even
            // after the pointer leaves the element.
            if (spacebarDownBeforeMouseDown && mousePressed && isCorrectTarget(target)) {
                // Deltas are from the previous move, not from the drag start: moving from x 100 to
                // 104 and then to 110 reports 4 and then 6.
                int diffX = clientX - startX;
                int diffY = clientY - startY;
                onGrabMove(diffX, diffY);
                // Stop drag operation while grabbing
                VDragAndDropManager.get().interruptDrag();

                // the next delta is measured from this point
                startX = clientX;
                startY = clientY;
                preventEvent(nativeEvent);
            }
        }

        private void handleMouseUp(NativeEvent nativeEvent) {
            Element target = nativeEvent.getEventTarget().cast();
            // The mouse up is blocked only when it lands on the target; the cursor and the pressed
            // flag below are reset in every case.
            if (spacebarDownBeforeMouseDown && isCorrectTarget(target)) {
                preventEvent(nativeEvent);
            }

            // restore the cursor, or keep the grab hand while the spacebar is still held
            if (!isSpacebarDepressed()) {
                mouseAssistance.clearCursor();
            } else {
                mouseAssistance.makeCursorGrabHand();
            }

            mousePressed = false;

        }

        private void handleSpaceDown(NativeEvent event) {
            if (!isEditableTarget(event)) {
                preventEvent(event);
                // Only the first press of space changes the cursor, so key repeat does not set it
                // up again.
                if (isSpacebarJustDepressed()) {
                    mouseAssistance.makeCursorGrabHand();
                }
            }
        }

        private void handleSpaceUp(NativeEvent event) {
            if (!isEditableTarget(event)) {
                preventEvent(event);
                // If the mouse is still pressed, the grabbing cursor stays until mouse up.
                if (!mousePressed) {
                    mouseAssistance.clearCursor();
                }
            }
        }

        private void preventEvent(NativeEvent event) {
            event.preventDefault();
            event.stopPropagation();
        }

        private boolean isSpacebarJustDepressed() {
            return SpacebarAwareNativePreviewHandler.get().isSpacebarJustDepressed();
        }

        private boolean isSpacebarDepressed() {
            return SpacebarAwareNativePreviewHandler.get().isSpacebarDepressed();
        }

    }
}
