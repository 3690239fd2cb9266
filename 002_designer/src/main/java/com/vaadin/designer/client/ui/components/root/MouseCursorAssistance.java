package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.vaadin.client.ui.VOverlay;

/**
 * Simplifies the creation of a fake cursor element.
 * This must be attached and detached from the {@link Document}'s {@link BodyElement} as needed.
 * <p>
 * This class will handle making a fake cursor that serves both to show manipulation and hide
 * cursor changes caused by styling or other means.
 */
class MouseCursorAssistance {
    private static final String CURSOR_IMG_ID = "vaadin-designer-mouse-cursor";
    /**
     * static base url to cursor images
     */
    private static final String CURSORS_BASE_URL = GWT.getModuleBaseForStaticFiles() + "designer/img/mouse_cursor/";

    /**
     * The cursor images are loaded from the module's static files directory.
     */
    private static final String GRAB_CURSOR = "url('" + CURSORS_BASE_URL
            + "grab.png')";
    private static final String GRABBING_CURSOR = "url('" + CURSORS_BASE_URL
            + "grabbing.png')";

    /**
     * CSS class name that hides the mouse cursor on the target.
     */
    private static final String HIDE_MOUSE_CURSOR = "hideMouseCursor";

    /**
     * shared body for creating the cursor image element
     */
    private final BodyElement body = Document.get().getBody();

    /**
     * target where we should hide the mouse cursor and show the fake cursor
     */
    private Element target;

    /**
     * fake cursor element
     */
    private com.google.gwt.dom.client.Element cursorElem;

    /**
     * fake cursor style
     */
    private Style cursorElemStyle;

    /**
     * When true we are in a "cursor hidden" state.
     */
    private boolean displayFakeCursor = false;

    /**
     * Creates a {@link MouseCursorAssistance}.
     */
    public MouseCursorAssistance() {
        this(true);
    }

    /**
     * Creates a {@link MouseCursorAssistance} with the option of creating the cursorElem (required by some browsers).
     *
     * @param createCursorElement true if we should create mouse assistance elem.
     */
    MouseCursorAssistance(boolean createCursorElement) {
        // When false, cursorElem and cursorElemStyle stay null and update() and the make-cursor
        // methods would fail.
        if (createCursorElement) {
            // create elem
            cursorElem = DOM.createDiv();
            // ask that this has style
            cursorElemStyle = cursorElem.getStyle();

            // assign various styles
            cursorElemStyle.setWidth(16d, Style.Unit.PX);
            cursorElemStyle.setHeight(16d, Style.Unit.PX);
            // Fixed positioning lets the clientX and clientY values from mouse events be used
            // directly as left and top.
            cursorElemStyle.setPosition(Style.Position.FIXED);
            // One above the overlay z-index, so the fake cursor draws on top of popups.
            cursorElemStyle.setZIndex(VOverlay.Z_INDEX + 1);
            cursorElemStyle.setBackgroundColor("transparent");

            // disable native cursor style
            setPointerEvents(cursorElemStyle, "none");
        }
    }

    /**
     * Sets the target of this emulator. This is required since the real mouse cursor needs to be hidden on the
     * target.
     *
     * @param target where the cursor emulation should appear
     */
    public void setTarget(Element target) {
        this.target = target;
    }

    /**
     * Updates the emulated cursor to respect the event's position.
     *
     * @param x mouse position x, i.e. clientX
     * @param y mouse position y, i.e. clientY
     */
    public void update(int x, int y) {
        // The image's top-left corner is placed at the pointer position.
        cursorElemStyle.setLeft(x, Style.Unit.PX);
        cursorElemStyle.setTop(y, Style.Unit.PX);
    }

    /**
     * Clear the effects of our cursor assistance work leaving the mouse cursor as it should be originally.
     */
    protected void clearCursor() {
        // The order matters: the element is detached first, because enableCursor only removes the
        // class when no fake cursor is shown.
        detachCursorElement();
        enableCursor();
    }

    /**
     * @return target element that cursor assistant is currently on.
     */
    protected Element getTarget() {
        return target;
    }

    /**
     * Makes a fake cursor element that looks like the {@link #GRABBING_CURSOR}.
     */
    protected void makeCursorGrabbingHand() {
        // make cursor element available on body
        attachCursorElement();
        // the cursor must be disable or the cursor change will be overridden by the real mouse cursor
        disableMouseCursor();
        // set the background to the dragging cursor option
        cursorElemStyle.setBackgroundImage(GRABBING_CURSOR);
    }

    /**
     * Makes a fake cursor element that looks like the {@link #GRAB_CURSOR}.
     */
    protected void makeCursorGrabHand() {
        // make cursor element available on body
        attachCursorElement();
        // the cursor must be disable or the cursor change will be overridden by the real mouse cursor
        disableMouseCursor();

        cursorElemStyle.setBackgroundImage(GRAB_CURSOR);
    }

    /**
     * Inserts the {@link #cursorElem} as the last elem on the {@link #body}.
     */
    private void attachCursorElement() {
        // The flag keeps the element from being appended twice and keeps removeChild from failing
        // when it is not attached.
        if (!displayFakeCursor) {
            body.appendChild(cursorElem);
            displayFakeCursor = true;
        }
    }

    /**
     * Removes the {@link #cursorElem} from the {@link #body}.
     */
    private void detachCursorElement() {
        if (displayFakeCursor) {
            body.removeChild(cursorElem);
            displayFakeCursor = false;
        }
    }

    /**
     * Hides the real mouse cursor on the target by adding a CSS class.
     */
    private void disableMouseCursor() {
        // The real cursor is hidden only while the fake one is attached, so the pointer never
        // disappears completely.
        if (displayFakeCursor) {
            target.addClassName(HIDE_MOUSE_CURSOR);
        }
    }

    /**
     * Enables the cursor by removing the CSS class that was added in {@link #disableMouseCursor()}.
     */
    private void enableCursor() {
        if (!displayFakeCursor) {
            target.removeClassName(HIDE_MOUSE_CURSOR);
        }
    }

    /**
     * Sets the pointer-events style property.
     *
     * @param style     style attribute to alter
     * @param eventMode events mode to accept
     */
    private native void setPointerEvents(Style style, String eventMode) /*-{
        if (style.pointerEvents !== undefined) {
            style.pointerEvents = eventMode;
        }
    }-*/;
}
