/*
 * Computes where an element being dragged in the design editor should snap, and draws guide lines
 * for it. refresh must run first: it walks the DOM under root and marks, in two boolean arrays
 * indexed by page pixel, the edges of each element that is the own root element of a widget with a
 * connector. During a drag, snappingStart attaches four guide divs to the viewport. Each snap call
 * looks for an object edge or grid line near the element's leading edge, then near its trailing
 * edge, moves the element there if one is found, and shows two guides per axis. snappingEnd
 * detaches the divs and resets the direction state. Grid points come from a pluggable
 * SnappingGrid; a regular grid and a column grid are provided, and both can be written as
 * comma-separated strings.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.BorderStyle;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Util;
import com.vaadin.client.WidgetUtil;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The SnappingResolver is used to resolve how to snap moving and resizing
 * events.
 * 
 * Singleton class.
 * 
 * Accessible through SnappingResolver.get()
 * 
 */

public class SnappingResolver {

    /**
     * Default grid has a line every 10 pixels on both axes, counted from root's top-left corner
     * shifted by gridOffset.
     */
    private SnappingGrid grid = new RegularGrid(10);
    private String gridColor = "#aa1fe4";
    // offset subtracted from positions before checking them against the grid
    private int gridOffset = 0;
    private Style.BorderStyle gridStyle = Style.BorderStyle.SOLID;
    /**
     * Guides currently shown for the x axis. showHoriz fills this list and hideHoriz empties it;
     * it also decides which of the two divs is reused next.
     */
    private LinkedList<Element> horizLines = new LinkedList<Element>();
    /**
     * Indexed by page x coordinate and true where a tracked element's left or right edge lies. It
     * stays null until refresh(client) runs, which sizes it to root's scroll width.
     */
    private boolean horizPoints[];

    private String movingColor = "#9198a6";
    /**
     * When false, a guide that marks no snap is shortened to gridOffset pixels instead of spanning
     * the viewport.
     */
    private boolean movingGuides = true;

    private Style.BorderStyle movingStyle = Style.BorderStyle.SOLID;
    private String objectColor = "#006cf1";
    private Style.BorderStyle objectStyle = Style.BorderStyle.SOLID;

    /**
     * Root of the edge scan and the origin for grid checks; it defaults to the page body.
     */
    private Element root = RootPanel.getBodyElement();
    /**
     * Two reusable guide divs per axis, attached to the viewport only between snappingStart and
     * snappingEnd.
     */
    private Element snapHorizontalLine1 = DOM.createDiv();

    private Element snapHorizontalLine2 = DOM.createDiv();
    /**
     * The search reaches snappingDistance-1 pixels from a position, so 3 means offsets 0, 1 and 2.
     * snap also uses it as the number of pixels a reversal of direction must exceed.
     */
    private int snappingDistance = 3;
    private boolean snapToGrid = true;
    private boolean snapToObjects = true;
    private Element snapVerticalLine1 = DOM.createDiv();
    private Element snapVerticalLine2 = DOM.createDiv();
    private LinkedList<Element> vertLines = new LinkedList<Element>();

    /**
     * Same as horizPoints, but for y: true at the top and bottom edges of tracked elements, sized
     * to root's scroll height.
     */
    private boolean[] vertPoints;
    /**
     * Parent element of the guide divs; it must be set before snappingStart.
     */
    private Element viewport;

    private static SnappingResolver instance = null;

    private SnappingResolver() {
    }

    /**
     * Lazily creates the single instance on the first call. The private constructor keeps every
     * caller on this shared state.
     */
    public static SnappingResolver get() {
        if (instance == null) {
            instance = new SnappingResolver();
        }
        return instance;
    }

    public SnappingGrid getGrid() {
        return grid;
    }

    public String getGridColor() {
        return gridColor;
    }

    public int getGridOffset() {
        return gridOffset;
    }

    /**
     * Searches outward from x, one pixel per step up to snappingDistance-1 away, returning the
     * first hit or -1. At each distance the left side wins over the right, and an object edge wins
     * over a grid line. Example: distance 3, object edge at 101 and grid line at 100, x=101 gives
     * 101. Requires refresh() first, since horizPoints starts out null. A side whose position
     * lies outside the array is skipped while the other side is still searched.
     */
    public int getHorizontalSnap(int x) {
        for (int i = 0; i < snappingDistance; i++) {
            boolean left = x - i >= 0 && x - i < horizPoints.length;
            boolean right = x + i >= 0 && x + i < horizPoints.length;

            if (left && snapToObjects && horizPoints[x - i]) {
                return x - i;
            } else if (left && snapToGrid && isHorizontalGridLine(x - i)) {
                return x - i;
            } else if (right && snapToObjects && horizPoints[x + i]) {
                return x + i;
            } else if (right && snapToGrid && isHorizontalGridLine(x + i)) {
                return x + i;
            }
        }
        return -1;
    }

    public String getNoneColor() {
        return movingColor;
    }

    public String getObjectColor() {
        return objectColor;
    }

    public Element getRoot() {
        return root;
    }

    public int getSnappingDistance() {
        return snappingDistance;
    }

    /**
     * Mirror of getHorizontalSnap on the y axis. At each distance, up wins over down and an object
     * edge wins over a grid line. It reads vertPoints, so refresh must have allocated it.
     */
    public int getVerticalSnap(int y) {
        for (int i = 0; i < snappingDistance; i++) {
            boolean up = y - i >= 0 && y - i < vertPoints.length;
            boolean down = y + i >= 0 && y + i < vertPoints.length;

            if (up && snapToObjects && vertPoints[y - i]) {
                return y - i;
            } else if (up && snapToGrid && isVerticalGridLine(y - i)) {
                return y - i;
            } else if (down && snapToObjects && vertPoints[y + i]) {
                return y + i;
            } else if (down && snapToGrid && isVerticalGridLine(y + i)) {
                return y + i;
            }
        }
        return -1;
    }

    /**
     * Hides the x-axis guides and forgets them, so the next showHoriz starts again with the first
     * div.
     */
    public void hideHoriz() {
        for (Element line : horizLines) {
            line.getStyle().setDisplay(Display.NONE);
        }
        horizLines.clear();
    }

    public void hideVert() {
        for (Element line : vertLines) {
            line.getStyle().setDisplay(Display.NONE);
        }
        vertLines.clear();
    }

    public boolean isMovingGuides() {
        return movingGuides;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public boolean isSnapToObjects() {
        return snapToObjects;
    }

    /**
     * Rebuilds both edge arrays from scratch, so edges of moved or removed elements disappear;
     * call it again after the layout changes. Example: a root 1200 wide and 3000 tall gives 1200
     * horizPoints and 3000 vertPoints.
     */
    public void refresh(ApplicationConnection client) {
        /*
         * Preallocate arrays for key positions.
         */
        vertPoints = new boolean[root.getScrollHeight()];
        horizPoints = new boolean[root.getScrollWidth()];
        refresh(client, root);
    }

    public void setGrid(SnappingGrid grid) {
        this.grid = grid;
    }

    public void setGridColor(String gridColor) {
        this.gridColor = gridColor;
    }

    public void setGridOffset(int gridOffset) {
        this.gridOffset = gridOffset;
    }

    public void setMovingGuides(boolean movingGuides) {
        this.movingGuides = movingGuides;
    }

    public void setNoneColor(String noneColor) {
        this.movingColor = noneColor;
    }

    public void setObjectColor(String objectColor) {
        this.objectColor = objectColor;
    }

    public void setRoot(Element root) {
        this.root = root;
    }

    public void setSnappingDistance(int snappingDistance) {
        this.snappingDistance = snappingDistance;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public void setSnapToObjects(boolean snapToObjects) {
        this.snapToObjects = snapToObjects;
    }

    public void setViewport(Element viewport) {
        this.viewport = viewport;
    }

    /**
     * Draws a guide at page x, coloured by why x is special: an object edge first, then a grid
     * line, otherwise the neutral moving style. The grid check needs no array bounds, so it can
     * match an x outside horizPoints.
     */
    public Element showHoriz(int x) {
        Element horizLine;
        if (snapToObjects && x >= 0 && x < horizPoints.length && horizPoints[x]) {
            horizLine = showHoriz(x, objectColor, objectStyle);
        } else if (snapToGrid && isHorizontalGridLine(x)) {
            horizLine = showHoriz(x, gridColor, gridStyle);
        } else {
            horizLine = showHoriz(x, movingColor, movingStyle);
            if (!movingGuides) {
                horizLine.getStyle().setHeight(gridOffset, Unit.PX);
            }
        }
        return horizLine;
    }

    public Element showHoriz(int x, String color, Style.BorderStyle style) {
        Element horizLine;
        // The first guide after hideHoriz takes div 1 and a later one takes div 2, so snap's two
        // calls per axis show both divs.
        if (!horizLines.contains(snapHorizontalLine1)) {
            horizLine = snapHorizontalLine1;

        } else {
            horizLine = snapHorizontalLine2;
        }
        horizLines.add(horizLine);
        Style s = horizLine.getStyle();
        s.setDisplay(Display.BLOCK);
        s.setPosition(Position.ABSOLUTE);
        s.setBorderStyle(BorderStyle.DASHED);
        // Only the left border is drawn, so the 1px-wide, full-height div shows as a vertical line
        // at left x. The style argument replaces the dashed style at the end.
        s.setProperty("borderWidth", "0 0 0 1px");
        s.setOpacity(.5);
        s.setWidth(1, Unit.PX);
        s.setTop(0, Unit.PX);
        s.setHeight(100, Unit.PCT);
        s.setZIndex(1001);
        s.setBorderColor(color);
        s.setLeft(x, Unit.PX);
        s.setHeight(100, Unit.PCT);
        s.setBorderStyle(style);
        return horizLine;
    }

    /**
     * Same as showHoriz(int) for a horizontal guide at page y, checking vertPoints and then the
     * vertical grid.
     */
    public Element showVert(int y) {
        Element vertLine;
        if (snapToObjects && y >= 0 && y < vertPoints.length && vertPoints[y]) {
            vertLine = showVert(y, objectColor, objectStyle);
        } else if (snapToGrid && isVerticalGridLine(y)) {
            vertLine = showVert(y, gridColor, gridStyle);
        } else {
            vertLine = showVert(y, movingColor, movingStyle);
            if (!movingGuides) {
                vertLine.getStyle().setWidth(gridOffset, Unit.PX);
            }
        }
        return vertLine;
    }

    public Element showVert(int y, String color, Style.BorderStyle style) {
        Element vertLine;
        // Uses div 1 first after hideVert and div 2 after that, as on the x axis.
        if (!vertLines.contains(snapVerticalLine1)) {
            vertLine = snapVerticalLine1;

        } else {
            vertLine = snapVerticalLine2;
        }
        vertLines.add(vertLine);
        Style s = vertLine.getStyle();
        s.setDisplay(Display.BLOCK);
        s.setPosition(Position.ABSOLUTE);
        s.setBorderStyle(BorderStyle.DASHED);
        // Only the top border is drawn, so the 1px-high, full-width div shows as a horizontal line
        // at top y.
        s.setProperty("borderWidth", "1px 0 0 0");
        s.setOpacity(.5);
        s.setHeight(1, Unit.PX);
        s.setLeft(0, Unit.PX);
        s.setWidth(100, Unit.PCT);
        s.setZIndex(1001);
        s.setBorderColor(color);
        s.setTop(y, Unit.PX);
        s.setWidth(100, Unit.PCT);
        s.setBorderStyle(style);
        return vertLine;
    }

    /**
     * Precondition: refresh and snappingStart have run, and img has an inline margin-left and
     * margin-top in px, because the margin text is parsed by dropping its last two characters.
     */
    public void snap(Element img) {
        hideHoriz();
        hideVert();
        // Clears the inline display value so img is laid out by its stylesheet before its
        // positions are read.
        img.getStyle().setProperty("display", "");

        /*
         * if moving in the opposite direction than last time, require n pixels
         * movement before snapping that side, but snap the same side if moving
         * in the same direction
         */
        int x1 = img.getAbsoluteLeft();

        // Direction changes only after moving more than snappingDistance pixels back. Example with
        // distance 3, lastLeft 100 and movedLeft true: x1 102 keeps the state; x1 104 is 4 past,
        // so movedLeft becomes false and lastLeft becomes 104.
        boolean movingLeft = (x1 < lastLeft);
        if (movingLeft != movedLeft) {
            if (movingLeft && (lastLeft - x1) > get().getSnappingDistance()) {
                movedLeft = true;
                lastLeft = x1;
            } else if (!movingLeft
                    && (x1 - lastLeft) > get().getSnappingDistance()) {
                movedLeft = false;
                lastLeft = x1;
            }
        } else {
            lastLeft = x1;
        }
        // The leading edge is tried first (left when moving left, otherwise right), then the
        // trailing edge. snappedLeft records which edge matched.
        int x2 = x1 + img.getOffsetWidth();
        boolean snappedLeft = movedLeft;
        // Example with width 50, x1 98, an object edge at 100 and distance 3: moving left, 98, 97
        // and 99 miss and 100 matches at offset 2, so guides go at 100 and 150.
        int sl = getHorizontalSnap(movedLeft ? x1 : x2);
        if (sl < 0) {
            sl = getHorizontalSnap(movedLeft ? x2 : x1);
            if (sl >= 0) {
                snappedLeft = !movedLeft;
            }
        }

        if (sl >= 0) {
            this.showHoriz(sl);
            String margin = img.getStyle().getMarginLeft();
            // Turns a margin such as "5px" into 5.
            int m = Integer.parseInt(margin.substring(0, margin.length() - 2));
            if (snappedLeft) {
                showHoriz(sl + img.getOffsetWidth());
            } else {
                // A match on the right edge becomes the new left by subtracting the width. For
                // example, width 50 snapped at 200 gives left 150, with guides at 200 and 150.
                sl -= img.getOffsetWidth();
                showHoriz(sl);
            }
            // CSS left positions the margin edge, so the margin is subtracted to put the element's
            // visible left edge at sl.
            img.getStyle().setLeft(sl - m, Unit.PX);
        } else {
            // With no snap, the guides simply follow both current edges.
            showHoriz(x1);
            showHoriz(x2);
        }

        /* now, the same song and dance for the vertical axis */
        int y1 = img.getAbsoluteTop();

        // Same direction hysteresis on the y axis, using lastTop and movedUp.
        boolean movingUp = (y1 < lastTop);
        if (movingUp != movedUp) {
            if (movingUp && (lastTop - y1) > get().getSnappingDistance()) {
                movedUp = true;
                lastTop = y1;
            } else if (!movingUp
                    && (y1 - lastTop) > get().getSnappingDistance()) {
                movedUp = false;
                lastTop = y1;
            }
        } else {
            lastTop = y1;
        }
        int y2 = y1 + img.getOffsetHeight();
        boolean snappedUp = movedUp;
        // Tries the top edge first when moving up, otherwise the bottom edge, then falls back to
        // the other edge.
        int snap = get().getVerticalSnap(movedUp ? y1 : y2);
        if (snap < 0) {
            snap = get().getVerticalSnap(movedUp ? y2 : y1);
            if (snap >= 0) {
                snappedUp = !movedUp;
            }
        }

        if (snap >= 0) {
            showVert(snap);
            String margin = img.getStyle().getMarginTop();
            int m = Integer.parseInt(margin.substring(0, margin.length() - 2));
            if (snappedUp) {
                showVert(snap + img.getOffsetHeight());
            } else {
                snap -= img.getOffsetHeight();
                showVert(snap);
            }
            // Subtracts margin-top for the same reason as on the x axis.
            img.getStyle().setTop(snap - m, Unit.PX);
        } else {
            showVert(y1);
            showVert(y2);
        }

    }

    /**
     * Detaches each guide div that has a parent, then resets direction tracking so the next drag
     * starts fresh.
     */
    public void snappingEnd() {
        if (snapHorizontalLine1.hasParentElement()) {
            viewport.removeChild(snapHorizontalLine1);
        }
        if (snapHorizontalLine2.hasParentElement()) {
            viewport.removeChild(snapHorizontalLine2);
        }
        if (snapVerticalLine1.hasParentElement()) {
            viewport.removeChild(snapVerticalLine1);
        }
        if (snapVerticalLine2.hasParentElement()) {
            viewport.removeChild(snapVerticalLine2);
        }

        reset();
    }

    public void snappingStart() {
        viewport.appendChild(snapHorizontalLine1);
        viewport.appendChild(snapHorizontalLine2);
        viewport.appendChild(snapVerticalLine1);
        viewport.appendChild(snapVerticalLine2);
    }

    /**
     * Marks the four edges of el in page coordinates. An edge outside the arrays, such as one left
     * of the page or past the scroll size, is dropped.
     */
    private void add(Element el) {
        int n = el.getAbsoluteTop();
        if (n >= 0 && n < vertPoints.length) {
            vertPoints[n] = true;
        }

        n = el.getAbsoluteTop() + el.getOffsetHeight();
        if (n >= 0 && n < vertPoints.length) {
            vertPoints[n] = true;
        }

        n = el.getAbsoluteLeft();
        if (n >= 0 && n < horizPoints.length) {
            horizPoints[n] = true;
        }

        n = el.getAbsoluteLeft() + el.getOffsetWidth();
        if (n >= 0 && n < horizPoints.length) {
            horizPoints[n] = true;
        }
    }

    /**
     * Converts to root-relative coordinates minus gridOffset before asking the grid. Example: root
     * at 20, offset 0 and RegularGrid(10) make x 50 map to 30, which is a grid line.
     */
    private boolean isHorizontalGridLine(int x) {
        return grid != null && grid.isHorizontalSnappingPoint(x - gridOffset
                - root.getAbsoluteLeft());
    }

    private boolean isVerticalGridLine(int y) {
        return grid != null && grid
                .isVerticalSnappingPoint(y - gridOffset - root.getAbsoluteTop());
    }

    /**
     * Depth-first walk over every element descendant, in DOM order, recording edges only of
     * elements that are a widget's own root and have a connector.
     */
    private void refresh(ApplicationConnection client, Element el) {
        NodeList<Node> l = el.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.getItem(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {

                Element element = (Element) n;
                Widget widget = (Widget) WidgetUtil.findWidget(element, null);
                if (widget != null && element.equals(widget.getElement())) {
                    // In most (if not all) cases it is unwanted to take
                    // systems helper elements into consideration when
                    // showing snapping lines. So find directly bound
                    // widgets here.

                    if (Util.findConnectorFor(widget) != null) {
                        add(element);
                    }
                }
                // Recurses into every element child, tracked or not, so widgets nested inside
                // helper elements are still found.
                refresh(client, element);
            }
        }
    }

    // entry is moving left
    boolean movedLeft = true;
    // entry is moving up
    boolean movedUp = true;
    // last left and top positions of the entry
    int lastLeft = Integer.MAX_VALUE, lastTop = Integer.MAX_VALUE;

    /**
     * Integer.MAX_VALUE makes the first snap after a reset see movement left and up, which matches
     * the true defaults, so that snap only records the position.
     */
    private void reset() {
        lastLeft = Integer.MAX_VALUE;
        lastTop = Integer.MAX_VALUE;
        movedLeft = true;
        movedUp = true;
    }

    /**
     * Vertical lines at the start of each gutter-plus-column tile and again after the gutter; it
     * has no horizontal lines.
     */
    public static class ColumnGrid implements SnappingGrid {

        private int columnWidth;
        private int gutterWidth;

        public ColumnGrid(int gutterWidth, int columnWidth) {
            this.gutterWidth = gutterWidth;
            this.columnWidth = columnWidth;
        }

        /**
         * Expects the toString form "name,gutter,column". The first part is ignored, and fewer
         * than three parts throws.
         */
        public ColumnGrid(String code) {
            // function id 0, gutterwidth = 1, columnwidth = 2
            String[] parts = code.split(",");
            gutterWidth = Integer.parseInt(parts[1]);
            columnWidth = Integer.parseInt(parts[2]);
        }

        public int getColumnWidth() {
            return columnWidth;
        }

        public int getGutterWidth() {
            return gutterWidth;
        }

        @Override
        public int getHorizontalTileSize() {
            return gutterWidth + columnWidth;
        }

        @Override
        public int getVerticalTileSize() {
            return 5;
        }

        @Override
        public boolean isHorizontalSnappingPoint(int x) {
            int t = getHorizontalTileSize();
            // Example with gutter 10 and column 60: the tile is 70, so x 0, 10, 70 and 80 match,
            // while 40 does not.
            return x % t == 0 || x % t == gutterWidth;
        }

        @Override
        public boolean isVerticalSnappingPoint(int y) {
            // Returns false for every y, so the y axis never snaps to this grid.
            return false;
        }

        @Override
        public String toString() {
            // Strips the package and the outer-class prefix, so the nested class prints as
            // "ColumnGrid,10,60", which the String constructor reads back.
            String name = getClass().getName();
            int pos = name.lastIndexOf(".");
            pos = Math.max(pos, name.lastIndexOf("$"));
            name = name.substring(pos + 1);
            return name + "," + gutterWidth + "," + columnWidth;
        }

    }

    public static class RegularGrid implements SnappingGrid {

        private int size;

        /**
         * Size must be non-zero, since the snapping checks compute x % size, and integer division
         * by zero throws ArithmeticException.
         */
        public RegularGrid(int size) {
            this.size = size;
        }

        /**
         * Reads the size from the second part of the "RegularGrid,size" form that toString
         * produces.
         */
        public RegularGrid(String code) {
            String[] parts = code.split(",");
            size = Integer.parseInt(parts[1]);
        }

        @Override
        public int getHorizontalTileSize() {
            return size;
        }

        public int getSize() {
            return size;
        }

        @Override
        public int getVerticalTileSize() {
            return size;
        }

        @Override
        public boolean isHorizontalSnappingPoint(int x) {
            // Lines fall on multiples of size, for example 0, 10 and 20 when size is 10.
            return x % size == 0;
        }

        @Override
        public boolean isVerticalSnappingPoint(int y) {
            return y % size == 0;
        }

        @Override
        public String toString() {
            String name = getClass().getName();
            int pos = name.lastIndexOf(".");
            pos = Math.max(pos, name.lastIndexOf("$"));
            name = name.substring(pos + 1);
            return name + "," + size;
        }

    }

    /**
     * Snapping grid in root-relative pixels; the tile sizes give the spacing of its lines.
     */
    public static interface SnappingGrid extends Serializable {

        public int getHorizontalTileSize();

        public int getVerticalTileSize();

        public boolean isHorizontalSnappingPoint(int x);

        public boolean isVerticalSnappingPoint(int y);

    }

}
