/*
 * Moves the selected component inside an editable absolute layout with the arrow keys and sends
 * the new positions to the server in batches. register() installs a global native preview handler
 * that reads the current selection from the paper's selection model. On an unmodified arrow
 * key-down over a child of the layout's canvas, the handler shifts the widget's position on the
 * client and records its connector. On an arrow key-up it starts a short timer, and when the timer
 * fires the whole recorded set goes to the layout connector in one call, so repeated key-downs
 * send nothing until a key is released.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.designer.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer.client.layouts.VEditableAbsoluteLayout;
import com.vaadin.designer.client.ui.VInfoBar;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listens to keyboard events to update the selected component's position, and
 * sends the update back to server. To be used only on EditableAbsoluteLayout;
 * only components inside the layout's canvas are moved.
 *
 */
public class ArrowKeyResolver {

    private HandlerRegistration handlerRegistration;
    private VEditableAbsoluteLayout layout;
    /**
     * Root element of the layout widget; only selections strictly inside it react to key-downs.
     */
    private Element targetALCanvas;
    private EditableAbsoluteLayoutConnector layoutConnector;

    /**
     * Connectors moved since the timer was last started; the LinkedHashSet keeps each connector
     * once, in the order it was first moved, however many presses moved it.
     */
    private Set<ComponentConnector> pendingUpdates = new LinkedHashSet<>();
    // Timer to limit update frequency to server
    private Timer timer = new Timer() {
        @Override
        public void run() {
            // Sends the whole pending set in one call; it runs only after scheduleUpdateToServer,
            // and each update() cancels it again.
            layoutConnector.updatePositions(pendingUpdates);
        }
    };

    /**
     * The connector's widget is cast here, so it must be a VEditableAbsoluteLayout or construction
     * fails with a ClassCastException.
     */
    public ArrowKeyResolver(EditableAbsoluteLayoutConnector layoutConnector) {
        this.layoutConnector = layoutConnector;
        this.layout = (VEditableAbsoluteLayout) layoutConnector.getWidget();
        targetALCanvas = this.layout.getElement();
    }

    /**
     * The preview handler sees every native event on the page before its target does; unregister
     * relies on the registration stored here, so it must come after this.
     */
    public void register() {
        handlerRegistration = Event
                .addNativePreviewHandler(new Event.NativePreviewHandler() {

                    @Override
                    public void onPreviewNativeEvent(
                            Event.NativePreviewEvent event) {
                        // The selection is read again for each event, so selection changes are
                        // followed without a listener; with nothing selected every event passes
                        // through untouched.
                        ComponentConnector selection = (ComponentConnector) VPaper
                                .getInstance().getSelectionModel()
                                .getSelectedObject();
                        if (selection != null) {
                            Widget widget = selection.getWidget();
                            Element el = widget.getElement();
                            NativeEvent e = event.getNativeEvent();
                            int typeInt = event.getTypeInt();

                            // Key-downs with Alt, Ctrl or Meta are left alone so modified arrow
                            // keys keep their usual behaviour; Shift is allowed and only changes
                            // the step size.
                            if (typeInt == Event.ONKEYDOWN
                                    && (!e.getAltKey() && !e.getCtrlKey()
                                            && !e.getMetaKey())) {
                                // Something is selected, and it is a
                                // descendant of the canvas, not the canvas
                                // itself
                                if (targetALCanvas.isOrHasChild(el)
                                        && !targetALCanvas.equals(el)) {
                                    int which = e.getKeyCode();
                                    // Shift gives steps of 10 instead of 1, e.g. Shift+Left gives
                                    // a top delta of 0 and a left delta of -10, while plain Down
                                    // gives +1 and 0.
                                    int coefficient = e.getShiftKey() ? 10 : 1;
                                    // Other key codes fall through the switch, so they are neither
                                    // moved nor cancelled.
                                    switch (which) {
                                    case KeyCodes.KEY_UP:
                                        handleWidget(event, selection, e,
                                                coefficient * -1, 0);
                                        break;

                                    case KeyCodes.KEY_DOWN:
                                        handleWidget(event, selection, e,
                                                coefficient * 1, 0);
                                        break;

                                    case KeyCodes.KEY_LEFT:
                                        handleWidget(event, selection, e, 0,
                                                coefficient * -1);
                                        break;

                                    case KeyCodes.KEY_RIGHT:
                                        handleWidget(event, selection, e, 0,
                                                coefficient * 1);
                                        break;
                                    }
                                }
                            } else if (typeInt == Event.ONKEYUP) {
                                // Key-up is checked only for arrow keys and, unlike key-down,
                                // regardless of modifiers or of where the selection lies.
                                int keyCode = e.getKeyCode();
                                if (keyCode == KeyCodes.KEY_UP
                                        || keyCode == KeyCodes.KEY_DOWN
                                        || keyCode == KeyCodes.KEY_LEFT
                                        || keyCode == KeyCodes.KEY_RIGHT) {
                                    // Releasing the key starts the delay; a further key-down
                                    // before it expires cancels it again through update.
                                    scheduleUpdateToServer();
                                }
                            }
                        }
                    }

                    // Applies the move, then consumes the event so other handlers and the target
                    // never see it and the browser skips its default arrow-key action, such as
                    // scrolling.
                    private void handleWidget(Event.NativePreviewEvent event,
                            ComponentConnector connector, NativeEvent e,
                            int top, int left) {
                        update(connector, top, left);
                        event.cancel();
                        e.stopPropagation();
                        e.preventDefault();
                    }

                    // The new position is derived from the layout's current position for this
                    // widget plus the deltas and applied on the client at once, with the info bar
                    // shown next to the component; the server learns of it only when the timer
                    // fires.
                    private void update(ComponentConnector connector,
                            int topDelta, int leftDelta) {
                        Widget widget = connector.getWidget();
                        VEditableAbsoluteLayout.AbsoluteLayoutPosition widgetPosition = layout
                                .getWidgetPosition(widget);
                        String newPosition = widgetPosition
                                .addTopLeft(topDelta, leftDelta).toString();
                        layout.setWidgetPosition(widget, newPosition);
                        VInfoBar.getInstance().showRelativeTo(connector);
                        // Cancelling here keeps a send scheduled by an earlier key-up from firing
                        // in the middle of a new run of moves.
                        cancelUpdateTimer();
                        rememberToUpdateServerSide(connector);
                    }
                });
    }

    public void unregister() {
        handlerRegistration.removeHandler();
    }

    /**
     * If a timer was previously scheduled, cancel it.
     */
    protected void cancelUpdateTimer() {
        timer.cancel();
    }

    protected void rememberToUpdateServerSide(ComponentConnector connector) {
        pendingUpdates.add(connector);
    }

    /**
     * GWT's Timer.schedule drops any earlier pending run, so several key-ups within 333 ms lead to
     * one send, 333 ms after the last of them.
     */
    protected void scheduleUpdateToServer() {
        // update server side only once a while
        timer.schedule(333);
    }
}
