/*
 * Turns mouse drags on border elements into new sizes for the selected widget, plus new offsets
 * inside absolute layouts. register adds a mousedown listener to each border element;
 * startResizing then installs a global preview handler that records snapped mouse coordinates and
 * reapplies the size locally on each move. Each step fires a ResizeEvent; on mouseup the size is
 * applied once more and sent through the RPC. Setters supply the RPC, event bus, selected
 * component and the last known offsets and size, which a drag reads to pick units and anchors. The
 * two hooks let a subclass act before and after each drag.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.VFormLayout;
import com.vaadin.client.ui.VPanel;
import com.vaadin.client.ui.VSplitPanelHorizontal;
import com.vaadin.client.ui.VSplitPanelVertical;
import com.vaadin.client.ui.VTree;
import com.vaadin.client.ui.orderedlayout.VAbstractOrderedLayout;
import com.vaadin.designer.client.events.ResizeEvent;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.Direction;
import com.vaadin.designer.client.util.UnitValue;

import java.util.Map;

public class ResizingResolver {

    private UnitValue bottom;
    /**
     * Border being dragged; set on mousedown and kept until the next drag starts.
     */
    private Direction direction;
    private EventBus eventBus;
    /**
     * Registration of the preview handler; live only between a mousedown on a border and the
     * following mouseup.
     */
    private HandlerRegistration handlerRegistration;
    private UnitValue height;
    private UnitValue left;
    /**
     * Last pointer position in client coordinates, already snapped; updated for every previewed
     * event before the event type is checked.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Widget of the selected component's parent; its type selects the measuring rules and whether
     * offsets are edited.
     */
    private Widget parentLayout;
    private UnitValue right;
    private ResizingExtensionServerRpc rpc;
    private Widget selectedWidget;
    private UnitValue top;
    /**
     * Last known size, first from server state, then replaced by each drag's computed value; its
     * unit tells whether percent results are wanted.
     */
    private UnitValue width;

    /**
     * Only mousedown is sunk on each border element, and the captured entry makes each element
     * start a drag in its own direction.
     */
    public void register(final Map<Direction, Element> borderMap) {
        for (final Map.Entry<Direction, Element> entry : borderMap.entrySet()) {
            final Element element = entry.getValue();
            Event.sinkEvents(element, Event.ONMOUSEDOWN);
            Event.setEventListener(element, new EventListener() {
                @Override
                public void onBrowserEvent(Event event) {
                    if (Event.ONMOUSEDOWN == event.getTypeInt()) {
                        startResizing(entry.getKey());
                    }
                }
            });
        }
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setPosition(UnitValue left, UnitValue right, UnitValue top,
            UnitValue bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void setRpc(ResizingExtensionServerRpc rpc) {
        this.rpc = rpc;
    }

    public void setSelectedComponent(ComponentConnector selected) {
        if (selected == null) {
            selectedWidget = null;
            parentLayout = null;
        } else {
            selectedWidget = selected.getWidget();
            // The parent connector is assumed to be a component. Its widget decides how sizes are
            // measured. A connector the page no longer shows (e.g. dropped into a hidden tab) has
            // none until the server sends it again.
            ComponentConnector parent = (ComponentConnector) selected.getParent();
            parentLayout = parent == null ? null : parent.getWidget();
        }
    }

    public void setSize(UnitValue width, UnitValue height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Intended to be implemented.
     */
    protected void afterResizingEnd() {
        // intentionally blank
    }

    /**
     * Intended to be implemented.
     */
    protected void beforeResizingStart() {
        // intentionally blank
    }

    /**
     * Percent of the container, rounded to two decimals: size 100 in a 300 container gives 33.333,
     * which times 100 is 3333.33, rounds to 3333 and gives 33.33; size 150 of 400 gives 37.5.
     */
    private float calculatePercents(int size, int containerSize) {
        float result = (float) size / containerSize * 100f;
        result = Math.round(result * 100f) / 100f; // two dp
        return result;
    }

    private UnitValue calculateWidgetBottom() {
        float bottom = getWidgetOffsetBottom();
        return new UnitValue(bottom, Unit.PX.getType());
    }

    /**
     * Returns a percent only when the current height is in percent and the parent is an ordered,
     * absolute, panel or split layout. The measure is taken against that layout's slot, its
     * remaining height, its full height or the widget's parent element; every other case, form
     * layouts and the paper included, falls through to pixels.
     */
    private UnitValue calculateWidgetHeight() {
        if (parentLayout instanceof VAbstractOrderedLayout) {
            if (Unit.PCT.getType().equals(height.getUnit())) {
                Element slot = ((VAbstractOrderedLayout) parentLayout)
                        .getSlot(selectedWidget).getElement();
                int containerHeight = slot.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(),
                        containerHeight), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VAbsoluteLayout) {
            if (Unit.PCT.getType().equals(height.getUnit())) {
                // Only the part of the layout below the widget's top counts: a layout 600 high at
                // top 100, with the widget at top 200, leaves 500, so a 250 pixel result becomes
                // 50%.
                int containerHeight = parentLayout.getOffsetHeight()
                        - (selectedWidget.getAbsoluteTop() - parentLayout
                                .getAbsoluteTop());
                return new UnitValue(calculatePercents(getOffsetHeight(),
                        containerHeight), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VFormLayout) {
            // intentionally blank
        } else if (parentLayout instanceof VPanel) {
            if (Unit.PCT.getType().equals(height.getUnit())) {
                int containerHeight = parentLayout.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(),
                        containerHeight), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VSplitPanelHorizontal
                || parentLayout instanceof VSplitPanelVertical) {
            if (Unit.PCT.getType().equals(height.getUnit())) {
                Element slotElement = selectedWidget.getElement()
                        .getParentElement();
                int containerHeight = slotElement.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(),
                        containerHeight), Unit.PCT.getType());
            }
        }

        // default case used for both absolute and ordered layouts

        return new UnitValue(getOffsetHeight(), Unit.PX.getType());
    }

    private UnitValue calculateWidgetLeft() {
        float left = getWidgetOffsetLeft();
        return new UnitValue(left, Unit.PX.getType());
    }

    private UnitValue calculateWidgetRight() {
        float right = getWidgetOffsetRight();
        return new UnitValue(right, Unit.PX.getType());
    }

    private UnitValue calculateWidgetTop() {
        float top = getWidgetOffsetTop();
        return new UnitValue(top, Unit.PX.getType());
    }

    private UnitValue calculateWidgetWidth() {
        if (parentLayout instanceof VAbstractOrderedLayout) {
            if (Unit.PCT.getType().equals(width.getUnit())) {
                Element slot = ((VAbstractOrderedLayout) parentLayout)
                        .getSlot(selectedWidget).getElement();
                int containerWidth = slot.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(),
                        containerWidth), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VAbsoluteLayout) {
            if (Unit.PCT.getType().equals(width.getUnit())) {
                int containerWidth = parentLayout.getOffsetWidth()
                        - (selectedWidget.getAbsoluteLeft() - parentLayout
                                .getAbsoluteLeft());
                return new UnitValue(calculatePercents(getOffsetWidth(),
                        containerWidth), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VFormLayout) {
            if (Unit.PCT.getType().equals(width.getUnit())) {
                // Form layouts use percent only for width, measured against the cell element
                // directly wrapping the widget.
                Element cellElement = selectedWidget.getElement()
                        .getParentElement();
                int containerWidth = cellElement.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(),
                        containerWidth), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VPanel) {
            if (Unit.PCT.getType().equals(width.getUnit())) {
                int containerWidth = parentLayout.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(),
                        containerWidth), Unit.PCT.getType());
            }
        } else if (parentLayout instanceof VSplitPanelHorizontal
                || parentLayout instanceof VSplitPanelVertical) {
            if (Unit.PCT.getType().equals(width.getUnit())) {
                Element slotElement = selectedWidget.getElement()
                        .getParentElement();
                int containerWidth = slotElement.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(),
                        containerWidth), Unit.PCT.getType());
            }
        }

        // default case used for both absolute and ordered layouts

        return new UnitValue(getOffsetWidth(), Unit.PX.getType());
    }

    /**
     * The preview handler is removed first so no further events reach the drag; the final
     * resizeWidget(true) then applies the mouseup position and sends it to the server before the
     * hook runs.
     */
    private void endResizing() {
        handlerRegistration.removeHandler();
        SnappingResolver.get().hideHoriz();
        SnappingResolver.get().hideVert();
        resizeWidget(true);
        afterResizingEnd();
    }

    /**
     * A south drag keeps the top fixed: top 100 and pointer 250 give 150. Any other direction
     * keeps the bottom fixed: top 100, height 150 and pointer 80 give 170. Trees then subtract
     * their vertical padding and border.
     */
    private int getOffsetHeight() {
        int result;
        if (direction.isSouth()) {
            result = mouseY - selectedWidget.getAbsoluteTop();
        } else {
            result = selectedWidget.getAbsoluteTop()
                    + selectedWidget.getOffsetHeight() - mouseY;
        }

        if (selectedWidget instanceof VTree) {
            result -= Util.measureVerticalPaddingAndBorder(
                    selectedWidget.getElement(), 2);
        }

        return result;
    }

    /**
     * The same rule applies horizontally: an east drag measures from the left edge to the pointer,
     * and any other adds how far the pointer moved left of the widget, e.g. left 50, width 200 and
     * pointer 30 give 220.
     */
    private int getOffsetWidth() {
        int result;
        if (direction.isEast()) {
            result = mouseX - selectedWidget.getAbsoluteLeft();
        } else {
            int diff = selectedWidget.getAbsoluteLeft() - mouseX;
            result = selectedWidget.getOffsetWidth() + diff;
        }

        if (selectedWidget instanceof VTree) {
            result -= Util.measureHorizontalPaddingAndBorder(
                    selectedWidget.getElement(), 2);
        }

        return result;
    }

    /**
     * Distance from the pointer to the bottom edge of the widget's grandparent element: a layout
     * at top 50 and 400 high, with the pointer at 300, gives a bottom offset of 150 pixels.
     */
    private float getWidgetOffsetBottom() {
        Element layout = selectedWidget.getElement().getParentElement()
                .getParentElement();
        return layout.getAbsoluteTop() + layout.getOffsetHeight() - mouseY;
    }

    /**
     * Measured from the left edge of the wrapper's parent, the same grandparent element the right
     * and bottom offsets use.
     */
    private float getWidgetOffsetLeft() {
        Element wrapper = selectedWidget.getElement().getParentElement();
        return mouseX - wrapper.getParentElement().getAbsoluteLeft();
    }

    private float getWidgetOffsetRight() {
        Element layout = selectedWidget.getElement().getParentElement()
                .getParentElement();
        return layout.getAbsoluteLeft() + layout.getOffsetWidth() - mouseX;
    }

    private float getWidgetOffsetTop() {
        Element wrapper = selectedWidget.getElement().getParentElement();
        return mouseY - wrapper.getParentElement().getAbsoluteTop();
    }

    /**
     * The snapping resolver's value replaces the client x whenever it is zero or more; a negative
     * result leaves the raw position.
     */
    private int getX(NativeEvent event) {
        int mouseX = event.getClientX();
        int snap = SnappingResolver.get().getHorizontalSnap(mouseX);
        if (snap >= 0) {
            mouseX = snap;
        }
        return mouseX;
    }

    private int getY(NativeEvent event) {
        int mouseY = event.getClientY();
        int snap = SnappingResolver.get().getVerticalSnap(mouseY);
        if (snap >= 0) {
            mouseY = snap;
        }
        return mouseY;
    }

    /**
     * Guides from the previous step are hidden first, then shown again at the pointer only on the
     * axes this direction moves.
     */
    private void resize() {
        SnappingResolver.get().hideHoriz();
        SnappingResolver.get().hideVert();

        if (direction.isWest() || direction.isEast()) {
            SnappingResolver.get().showHoriz(mouseX);
        }
        if (direction.isNorth() || direction.isSouth()) {
            SnappingResolver.get().showVert(mouseY);
        }
        resizeWidget(false);
        // Lets the parent layout react to the new size during the drag, since nothing reaches the
        // server until mouseup.
        Util.notifyParentOfSizeChange(selectedWidget, false);
    }

    /**
     * Size is updated on every step; offsets are written only when the parent is an absolute
     * layout.
     */
    private void resizeWidget(boolean sendToServer) {
        updateWidgetSize(sendToServer);
        if (parentLayout instanceof VAbsoluteLayout) {
            updateWidgetPosition(sendToServer);
        }
    }

    /**
     * The hook runs before the handler is added, so its work is done before the first move
     * arrives.
     */
    private void startResizing(Direction direction) {
        this.direction = direction;
        beforeResizingStart();

        handlerRegistration = Event
                .addNativePreviewHandler(new Event.NativePreviewHandler() {
                    @Override
                    public void onPreviewNativeEvent(
                            Event.NativePreviewEvent event) {
                        NativeEvent nativeEvent = event.getNativeEvent();
                        // Coordinates are read from every previewed event, mouseup included, so
                        // the release position is the one sent to the server.
                        mouseX = getX(nativeEvent);
                        mouseY = getY(nativeEvent);

                        int type = event.getTypeInt();
                        if (type == Event.ONMOUSEMOVE) {
                            resize();
                        } else if (type == Event.ONMOUSEUP) {
                            endResizing();
                        }

                        // Stopping propagation and the default action keeps other handlers and the
                        // browser, for example text selection, from reacting while the drag is
                        // live.
                        nativeEvent.stopPropagation();
                        nativeEvent.preventDefault();
                    }
                });
    }

    /**
     * Offsets are written on the wrapper, the widget's parent element. Only a side anchored by a
     * defined offset is moved here; an unanchored side changes through the size update instead.
     */
    private void updateWidgetPosition(boolean sendToServer) {
        Element wrapper = selectedWidget.getElement().getParentElement();

        if (direction.isEast() && !right.isUndefined()) {
            right = calculateWidgetRight();
            wrapper.getStyle().setProperty("right", right.toString());
        } else if (direction.isWest() && !left.isUndefined()) {
            left = calculateWidgetLeft();
            wrapper.getStyle().setProperty("left", left.toString());
        }

        if (direction.isNorth() && !top.isUndefined()) {
            top = calculateWidgetTop();
            wrapper.getStyle().setProperty("top", top.toString());
        } else if (direction.isSouth() && !bottom.isUndefined()) {
            bottom = calculateWidgetBottom();
            wrapper.getStyle().setProperty("bottom", bottom.toString());
        }

        if (sendToServer) {
            rpc.setPosition(left, top, right, bottom);
        }
    }

    /**
     * In absolute layouts a dimension is resized only when at least one of its two offsets is
     * undefined; with both sides anchored, the size follows from the offsets alone.
     */
    private void updateWidgetSize(boolean sendToServer) {
        if (parentLayout instanceof VAbsoluteLayout) {
            if (direction.isHorizontal()
                    && (left.isUndefined() || right.isUndefined())) {
                width = calculateWidgetWidth();
                selectedWidget.setWidth(width.toString());
            }

            if (direction.isVertical()
                    && (top.isUndefined() || bottom.isUndefined())) {
                height = calculateWidgetHeight();
                selectedWidget.setHeight(height.toString());
            }
        } else {
            // On the paper or in a form layout, north and west drags return before anything is
            // changed, fired or sent.
            if ((parentLayout instanceof VPaper || parentLayout instanceof VFormLayout)
                    && (direction.isNorth() || direction.isWest())) {
                return;
            }

            if (direction.isHorizontal()) {
                width = calculateWidgetWidth();
                selectedWidget.setWidth(width.toString());
            }
            if (direction.isVertical()) {
                height = calculateWidgetHeight();
                selectedWidget.setHeight(height.toString());
            }
        }

        // Fired on every step with both current values, including the dimension this drag did not
        // change.
        eventBus.fireEvent(new ResizeEvent(width, height));
        if (sendToServer) {
            // A direction that is both horizontal and vertical sends one combined call; otherwise
            // only the changed dimension goes to the server.
            if (direction.isHorizontal() && direction.isVertical()) {
                rpc.updateActiveComponentSize(width, height);
            } else if (direction.isHorizontal()) {
                rpc.updateActiveComponentWidth(width);
            } else if (direction.isVertical()) {
                rpc.updateActiveComponentHeight(height);
            }
        }
    }
}
