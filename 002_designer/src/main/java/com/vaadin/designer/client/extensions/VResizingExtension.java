/*
 * Draws a thin outline of positioned divs around a selected widget, one div per Direction value,
 * all appended to paperElement and keyed by direction in borderMap. paperElement must be set
 * before initResizingElements, and initResizingElements must run before any other method, because
 * they all read borderMap. showRelativeTo measures the widget against paperElement and places the
 * side and corner divs, hiding them all when the widget cannot be shown. startMonitoring reruns it
 * with the last selected widget on each animation frame event, so the outline follows layout
 * changes until stopMonitoring removes that handler.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.designer.client.events.AnimationEvent;
import com.vaadin.designer.client.events.AnimationEventListener;
import com.vaadin.designer.client.util.Direction;

import java.util.HashMap;
import java.util.Map;

public class VResizingExtension {

    /**
     * Border thickness in pixels; BORDER_TARGET_SIZE is one pixel more and pushes the north and
     * west sides and all corners outside the widget's edge.
     */
    protected static final int BORDER_SIZE = 2;

    protected static final int BORDER_TARGET_SIZE = BORDER_SIZE + 1;

    Element paperElement;

    Widget selectedWidget;

    private HandlerRegistration animatorRegistration;

    private Map<Direction, Element> borderMap;

    /**
     * Joins the lower-cased first letter of each underscore-separated word of the enum name, so
     * NORTH_WEST gives "v-outline-nw-border" and NORTH gives "v-outline-n-border".
     */
    public String createClassName(Direction direction) {
        StringBuilder builder = new StringBuilder();
        for (String part : direction.name().split("_")) {
            builder.append(part.toLowerCase().charAt(0));
        }

        return "v-outline-" + builder + "-border";
    }

    /**
     * Removes the divs from the DOM but keeps them in borderMap, so isAttached turns false
     * afterwards and showRelativeTo then only hides them.
     */
    public void detach() {
        for (Element border : borderMap.values()) {
            border.removeFromParent();
        }
    }

    public Map<Direction, Element> getBorderMap() {
        return borderMap;
    }

    /**
     * Replaces any earlier map, so divs created by a previous call that were not detached stay in
     * the page.
     */
    public void initResizingElements() {
        borderMap = new HashMap<Direction, Element>();
        for (Direction direction : Direction.values()) {
            Element border = DOM.createDiv();
            border.addClassName(createClassName(direction));
            this.paperElement.appendChild(border);
            this.borderMap.put(direction, border);
        }
    }

    /**
     * The NORTH div stands for the whole set, since initResizingElements and detach add and remove
     * all of them together.
     */
    public boolean isAttached() {
        return !borderMap.isEmpty() && borderMap.get(Direction.NORTH)
                .getParentElement() != null;
    }

    /**
     * The target is stored before validation so frame-driven calls keep retrying it. Example with
     * the widget at top 50, left 20, size 200x100: north at (47,20) with width 200, south at top
     * 148, east at (52,218) and west at (52,17) with height 96, and corners NW (47,17), NE
     * (47,217), SW (147,17), SE (147,217).
     */
    public void showRelativeTo(Widget target) {
        selectedWidget = target;
        if (target == null || !target.isVisible() || !target.isAttached()
                || !isAttached()) {
            setVisible(false);
            return;
        }

        Element el = selectedWidget.getElement();

        int top = el.getAbsoluteTop() - paperElement.getAbsoluteTop();
        int left = el.getAbsoluteLeft() - paperElement.getAbsoluteLeft();
        int width = el.getOffsetWidth();
        int height = el.getOffsetHeight();

        Style style = borderMap.get(Direction.NORTH).getStyle();
        style.setTop(top - BORDER_TARGET_SIZE, Unit.PX);
        style.setLeft(left, Unit.PX);
        style.setWidth(width, Unit.PX);

        style = borderMap.get(Direction.SOUTH).getStyle();
        style.setTop(top + height - BORDER_SIZE, Unit.PX);
        style.setLeft(left, Unit.PX);
        style.setWidth(width, Unit.PX);

        style = borderMap.get(Direction.EAST).getStyle();
        style.setTop(top + BORDER_SIZE, Unit.PX);
        style.setLeft(left + width - BORDER_SIZE, Unit.PX);
        style.setHeight(borderHeight(height), Unit.PX);

        style = borderMap.get(Direction.WEST).getStyle();
        style.setTop(top + BORDER_SIZE, Unit.PX);
        style.setLeft(left - BORDER_TARGET_SIZE, Unit.PX);
        style.setHeight(borderHeight(height), Unit.PX);

        style = borderMap.get(Direction.NORTH_WEST).getStyle();
        style.setTop(top - BORDER_TARGET_SIZE, Unit.PX);
        style.setLeft(left - BORDER_TARGET_SIZE, Unit.PX);

        style = borderMap.get(Direction.NORTH_EAST).getStyle();
        style.setTop(top - BORDER_TARGET_SIZE, Unit.PX);
        style.setLeft(left + width - BORDER_TARGET_SIZE, Unit.PX);

        style = borderMap.get(Direction.SOUTH_WEST).getStyle();
        style.setTop(top + height - BORDER_TARGET_SIZE, Unit.PX);
        style.setLeft(left - BORDER_TARGET_SIZE, Unit.PX);

        style = borderMap.get(Direction.SOUTH_EAST).getStyle();
        style.setTop(top + height - BORDER_TARGET_SIZE, Unit.PX);
        style.setLeft(left + width - BORDER_TARGET_SIZE, Unit.PX);

        setVisible(true);
    }

    /**
     * Every animation frame event repositions the outline, so it keeps tracking a widget that
     * moves or resizes after selection.
     */
    public void startMonitoring(EventBus eventBus) {
        animatorRegistration = eventBus.addHandler(AnimationEvent.TYPE,
                new AnimationEventListener() {
                    @Override
                    public void onAnimationFrame(AnimationEvent event) {
                        showRelativeTo(selectedWidget);
                    }
                });
    }

    public void stopMonitoring() {
        if (animatorRegistration != null) {
            animatorRegistration.removeHandler();
            animatorRegistration = null;
        }
    }

    /**
     * The side borders skip a strip of BORDER_SIZE at each end; a height of 100 gives 96, and
     * heights below 4 give a negative value.
     */
    private int borderHeight(int componentHeight) {
        return componentHeight - 2 * BORDER_SIZE;
    }

    /**
     * clearDisplay drops the inline display so the stylesheet decides it again, rather than
     * forcing a particular display value.
     */
    private void setVisible(boolean visible) {
        for (Element border : borderMap.values()) {
            if (visible) {
                border.getStyle().clearDisplay();
            } else {
                border.getStyle().setDisplay(Display.NONE);
            }
        }
    }
}
