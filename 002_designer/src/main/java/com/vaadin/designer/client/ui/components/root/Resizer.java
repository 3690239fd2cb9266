package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.vaadin.designer.client.events.SpacebarAwareNativePreviewHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Resizer for VPaper spawns draggable elements to create the resizing effect.
 */
public class Resizer {

    protected List<ResizingControl> resizingControls;

    private Element target;

    public Resizer(Element target) {
        this.target = target;
        resizingControls = createResizingControls();
    }

    /**
     * Appends the resizing elements to the target and listens for drags on
     * them.
     */
    public void register() {
        appendResizingElements();

        // Expects exactly one control for each direction; getControl returns null for a missing
        // one, and the code below then fails.
        for (Direction direction : Direction.values()) {
            final ResizingControl control = getControl(direction);

            final Element element = control.getElement();

            // Only mousedown is sunk on the handle. Moves and mouseup are then caught by the
            // page-wide preview handler, so the drag continues when the pointer leaves the handle.
            Event.sinkEvents(element, Event.ONMOUSEDOWN);

            Event.setEventListener(element, new EventListener() {

                public int startX;

                public int startY;

                private SpacebarAwareNativePreviewHandler.EventHandler mouseHandler;

                @Override
                public void onBrowserEvent(Event event) {
                    if (event.getTypeInt() == Event.ONMOUSEDOWN
                            && isRegularClick(event)) {
                        // stop text selection
                        event.preventDefault();

                        startX = event.getClientX();
                        startY = event.getClientY();

                        // Bounds are taken once at drag start and each move applies the total
                        // delta to them, so errors do not add up between moves.
                        final PositionSnapshot snapshot = new PositionSnapshot(
                                target);

                        SpacebarAwareNativePreviewHandler.get().register(
                                mouseHandler = new SpacebarAwareNativePreviewHandler.EventHandler() {
                                    @Override
                                    public void handleEvent(
                                            Event.NativePreviewEvent event) {
                                        NativeEvent nativeEvent = event
                                                .getNativeEvent();
                                        String type = nativeEvent.getType();
                                        // Moves made while the spacebar is held do not resize, so
                                        // the spacebar can be used for panning during a drag.
                                        if ("mousemove".equals(type)
                                                && !SpacebarAwareNativePreviewHandler
                                                .get()
                                                .isSpacebarDepressed()) {
                                            int deltaX = nativeEvent
                                                    .getClientX() - startX;
                                            int deltaY = nativeEvent
                                                    .getClientY() - startY;
                                            control.resize(snapshot, deltaX,
                                                    deltaY);
                                            Resizer.this.onResize();
                                        } else if ("mouseup".equals(type)) {
                                            SpacebarAwareNativePreviewHandler
                                                    .get()
                                                    .unregister(mouseHandler);
                                            Resizer.this.onResizeEnd();
                                        }
                                        // Every previewed event is cancelled for the whole drag,
                                        // which also blocks text selection.
                                        nativeEvent.preventDefault();
                                    }
                                });
                    }
                }

                private boolean isRegularClick(Event event) {
                    // A modifier key or a non-left button means the click is for something else
                    // and does not start a resize.
                    return !(event.getAltKey() || event.getCtrlKey()
                            || event.getShiftKey() || event.getButton() > Event.BUTTON_LEFT);
                }
            });
        }
    }

    /**
     * Removes the event listeners of the resizing elements.
     */
    public void unregister() {
        // Clears the listeners only; the handle elements stay in the target.
        for (ResizingControl control : resizingControls) {
            Event.setEventListener(control.getElement(), null);
        }
    }

    /**
     * Override to use an alternative classname prefix.
     * 
     * @return The custom prefix, empty if none specified.
     */
    protected String getClassNamePrefix() {
        return "";
    }

    /**
     * @param prefix
     *            A custom class name prefix to prepend.
     * @return The base class name for all resizing elements.
     */
    private String buildBaseClassName(String prefix) {
        return prefix + "-border";
    }

    /**
     * Builds a class name to differentiate directions from one another.
     * 
     * @param prefix
     *            The custom class name prefix.
     * @param direction
     *            The direction to build the class name for.
     * @return Class name with direction appended.
     */
    private String buildDirectionClassName(String prefix, Direction direction) {
        // For example NORTH_WEST with prefix "resizer" gives "resizer-north-west-border".
        String token = direction.name().toLowerCase().replace('_', '-');
        return prefix + "-" + token + "-border";
    }

    /**
     * @return List of default resizing controls for N,E,S,W,NW,NE,SE,SW.
     */
    protected List<ResizingControl> createResizingControls() {
        List<ResizingControl> result = new ArrayList<ResizingControl>(8);
        result.add(new NorthBorder());
        result.add(new EastBorder());
        result.add(new SouthBorder());
        result.add(new WestBorder());
        // A corner forwards each move to its two side controls. Those side controls are never
        // added to the target, so only their resize logic is used.
        result.add(new Edge(Direction.NORTH_WEST, new NorthBorder(),
                new WestBorder()));
        result.add(new Edge(Direction.NORTH_EAST, new NorthBorder(),
                new EastBorder()));
        result.add(new Edge(Direction.SOUTH_EAST, new SouthBorder(),
                new EastBorder()));
        result.add(new Edge(Direction.SOUTH_WEST, new SouthBorder(),
                new WestBorder()));
        return result;
    }

    /**
     * Override to do manipulations on the target element when resized.
     */
    protected void onResize() {
    }

    /**
     * Code that is to be run when a resize operation has ended. Subclasses
     * should override this.
     */
    protected void onResizeEnd() {
    }

    /**
     * Returns the width of the resizing control.
     */
    int getResizerWidth() {
        // Uses the north handle's height, since that is its thickness across the border.
        return getControl(Direction.NORTH).getElement().getOffsetHeight();

    }

    private void appendResizingElements() {
        for (ResizingControl control : resizingControls) {
            target.appendChild(control.getElement());
        }
    }

    /**
     * @param direction
     *            The direction to find.
     * @return The resizing control associated with given direction, null if
     *         missing.
     */
    private ResizingControl getControl(Direction direction) {
        for (ResizingControl control : resizingControls) {
            if (direction == control.getDirection()) {
                return control;
            }
        }

        return null;
    }

    /**
     * Enumeration defining directions for resizing.
     */
    public static enum Direction {
        EAST, NORTH, NORTH_EAST, NORTH_WEST, SOUTH, SOUTH_EAST, SOUTH_WEST, WEST
    }

    /**
     * A resizing control that affects the size of the target element.
     */
    protected abstract class AbstractResizingControl implements
            ResizingControl {

        private Direction direction;

        private Element element;

        protected AbstractResizingControl(Direction direction) {
            this.direction = direction;
            this.element = createResizingElement(direction);
        }

        @Override
        public Direction getDirection() {
            return direction;
        }

        @Override
        public Element getElement() {
            return element;
        }

        /**
         * Create the resizing element to be used. By default an empty div is
         * created with class names defined by
         * {@link #buildDirectionClassName(String, Direction)}.
         * 
         * @param direction
         *            The direction the resizing element represents.
         * @return The created resizing element.
         */
        private Element createResizingElement(Direction direction) {
            final Element div = DOM.createDiv();
            String customPrefix = getClassNamePrefix();

            div.addClassName(buildBaseClassName("resizer"));
            // The default "resizer" classes are always added; custom-prefixed classes are added as
            // well, never instead.
            if (!customPrefix.isEmpty()) {
                div.addClassName(buildBaseClassName(customPrefix));
            }
            div.addClassName(buildDirectionClassName("resizer", direction));
            if (!customPrefix.isEmpty()) {
                div.addClassName(buildDirectionClassName(customPrefix,
                        direction));
            }
            return div;
        }
    }

    /**
     * Convenience corner resizing control that represents multiple resizing
     * controls.
     */
    protected class Edge extends AbstractResizingControl {
        private ResizingControl[] controls;

        private Direction direction;

        public Edge(Direction direction, ResizingControl... controls) {
            super(direction);
            this.direction = direction;
            this.controls = controls;
        }

        @Override
        public Direction getDirection() {
            return direction;
        }

        @Override
        public void resize(PositionSnapshot snapshot, int deltaX, int deltaY) {
            for (ResizingControl control : controls) {
                control.resize(snapshot, deltaX, deltaY);
            }
        }
    }

    /**
     * The border control dragged to resize the target element in the east
     * direction.
     */
    private class EastBorder extends AbstractResizingControl {
        public EastBorder() {
            super(Direction.EAST);
        }

        @Override
        public void resize(PositionSnapshot snapshot, int deltaX, int deltaY) {
            // No lower limit: dragging left past the snapshot width gives a negative width.
            final int width = snapshot.width + deltaX;
            target.getStyle().setWidth(width, Style.Unit.PX);
        }
    }

    /**
     * The border control dragged to resize the target element in the north
     * direction.
     */
    private class NorthBorder extends AbstractResizingControl {
        public NorthBorder() {
            super(Direction.NORTH);
        }

        @Override
        public void resize(PositionSnapshot snapshot, int deltaX, int deltaY) {
            // Restrict deltaY to prevent collapsing past top border.
            if (deltaY > snapshot.height) {
                deltaY = snapshot.height;
            }

            final int top = snapshot.top + deltaY;
            target.getStyle().setTop(top, Style.Unit.PX);

            final int height = snapshot.height - deltaY;
            target.getStyle().setHeight(height, Style.Unit.PX);
        }
    }

    /**
     * Utility POJO used to take a snashot of an element's bounds for synchronous
     * operations.
     */
    private static class PositionSnapshot {
        public int height;

        public int left;

        public int top;

        public int width;

        private PositionSnapshot(Element target) {
            this.left = target.getOffsetLeft();
            this.top = target.getOffsetTop();
            this.width = target.getOffsetWidth();
            this.height = target.getOffsetHeight();
        }
    }

    /**
     * A resizing control with logic to resize south from a top/left origin.
     */
    private class SouthBorder extends AbstractResizingControl {
        public SouthBorder() {
            super(Direction.SOUTH);
        }

        @Override
        public void resize(PositionSnapshot snapshot, int deltaX, int deltaY) {
            // No lower limit: dragging up more than the snapshot height gives a negative height.
            int height = snapshot.height + deltaY;
            target.getStyle().setHeight(height, Style.Unit.PX);
        }
    }

    /**
     * The border control dragged to resize the target element in the west
     * direction.
     */
    private class WestBorder extends AbstractResizingControl {
        public WestBorder() {
            super(Direction.WEST);
        }

        @Override
        public void resize(PositionSnapshot snapshot, int deltaX, int deltaY) {
            // Restrict deltaX to prevent collapsing past left border.
            if (deltaX > snapshot.width) {
                deltaX = snapshot.width;
            }

            final int left = snapshot.left + deltaX;
            target.getStyle().setLeft(left, Style.Unit.PX);

            final int width = snapshot.width - deltaX;
            target.getStyle().setWidth(width, Style.Unit.PX);
        }
    }

    /**
     * Interface describing a control for manipulating a one or two axis of a
     * selection element.
     * <p/>
     * Each resizing control has a Direction, the element representation for
     * said direction and the ability to resize based on a reference of the
     * current resizing selection's bounds.
     */
    protected interface ResizingControl {
        /**
         * @return The direction this resizer's element represents.
         */
        Direction getDirection();

        /**
         * @return The element associated with the border of the resizing
         *         element.
         */
        Element getElement();

        /**
         * Resizes the target element by given delta x and y realtive to the
         * given PositionSnapshot.
         * 
         * @param snapshot
         *            Current reference bounds of the target element.
         * @param deltaX
         *            Horizontal distance to alter the target by.
         * @param deltaY
         *            Vertical distance to alter the target by.
         */
        void resize(PositionSnapshot snapshot, int deltaX, int deltaY);
    }
}
