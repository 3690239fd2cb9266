/*
 * Places a border strip or corner element, in pixels, around a component box given its top, left,
 * width and height, choosing the placement by compass direction. A static EnumMap built once at
 * class initialisation holds one runner per direction, and forDirection only reads from it. Edge
 * runners set one dimension as well as the position: width for north and south, height for east
 * and west. Corner runners set only top and left. A direction with no entry yields null.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.dom.client.Style;
import com.vaadin.designer.client.util.Direction;

import java.util.EnumMap;
import java.util.Map;

/**
 * A factory object that returns position-sensitive <code>BorderStyleCommandRunner</code> objects.
 */
public final class BorderStyleCommand {

    /**
     * Inset used for the east and south edges, and trimmed from each end of the east and west
     * edges' height.
     */
    private static final int BORDER_SIZE = 2;
    /**
     * Outward offset used for the north and west edges and for all four corners.
     */
    private static final int BORDER_TARGET_SIZE = 3;

    private static final Map<Direction, BorderStyleCommandRunner> borderStyleCommands = createBorderStyleCommandMap();

    public static BorderStyleCommandRunner forDirection(Direction direction) {
        // EnumMap.get returns null for a direction that was never put, so callers receive null
        // rather than an exception.
        return borderStyleCommands.get(direction);
    }

    private static Map<Direction, BorderStyleCommandRunner> createBorderStyleCommandMap() {
        Map<Direction, BorderStyleCommandRunner> runners = new EnumMap<>(Direction.class);

        runners.put(Direction.EAST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                // For a box with top 10 and height 100, the strip starts at 12 with height 96,
                // leaving 2px clear at each end.
                style.setTop(top + BORDER_SIZE, Style.Unit.PX);
                // The strip sits inside the right edge: left 50 and width 200 give 248.
                style.setLeft(left + width - BORDER_SIZE, Style.Unit.PX);
                style.setHeight(borderHeight(height), Style.Unit.PX);
            }
        });
        runners.put(Direction.NORTH, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                // The strip sits above the box, 3px over the top edge: top 10 gives 7.
                style.setTop(top - BORDER_TARGET_SIZE, Style.Unit.PX);
                style.setLeft(left, Style.Unit.PX);
                style.setWidth(width, Style.Unit.PX);
            }
        });
        runners.put(Direction.NORTH_EAST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                style.setTop(top - BORDER_TARGET_SIZE, Style.Unit.PX);
                // The corner is aligned so that its left edge is 3px inside the right side of the
                // box.
                style.setLeft(left + width - BORDER_TARGET_SIZE, Style.Unit.PX);
            }
        });
        runners.put(Direction.NORTH_WEST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                style.setTop(top - BORDER_TARGET_SIZE, Style.Unit.PX);
                style.setLeft(left - BORDER_TARGET_SIZE, Style.Unit.PX);
            }
        });
        runners.put(Direction.SOUTH, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                // The south strip sits inside the bottom edge by 2px, unlike north, which sits
                // outside the top edge.
                style.setTop(top + height - BORDER_SIZE, Style.Unit.PX);
                style.setLeft(left, Style.Unit.PX);
                style.setWidth(width, Style.Unit.PX);
            }
        });
        runners.put(Direction.SOUTH_EAST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                // With top 10 and height 100, the corner starts at 107.
                style.setTop(top + height - BORDER_TARGET_SIZE, Style.Unit.PX);
                style.setLeft(left + width - BORDER_TARGET_SIZE, Style.Unit.PX);
            }
        });
        runners.put(Direction.SOUTH_WEST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                style.setTop(top + height - BORDER_TARGET_SIZE, Style.Unit.PX);
                style.setLeft(left - BORDER_TARGET_SIZE, Style.Unit.PX);
            }
        });
        runners.put(Direction.WEST, new BorderStyleCommandRunner() {
            @Override
            public void apply(double top, double left, double width, double height, Style style) {
                style.setTop(top + BORDER_SIZE, Style.Unit.PX);
                // The west strip sits 3px outside the left edge, whereas east sits 2px inside the
                // right edge.
                style.setLeft(left - BORDER_TARGET_SIZE, Style.Unit.PX);
                style.setHeight(borderHeight(height), Style.Unit.PX);
            }
        });
        return runners;
    }

    private static double borderHeight(double componentHeight) {
        // A height of 100 gives 96; heights below 4 give a negative result.
        return componentHeight - 2 * BORDER_SIZE;
    }

    interface BorderStyleCommandRunner {
        void apply(double top, double left, double width, double height, Style style);
    }
}
