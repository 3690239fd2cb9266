/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui;

/**
 * Names of the values a drag-and-drop layout's client puts in a drag: the drop details (read on
 * the server through each layout's target details) and the transferable.
 * <p>
 * On a drop over a layout, the client sends the layout itself as the drag source when the drag
 * started in a layout (the layout where the mouse went down) or when it is a native HTML5 drop
 * (then without {@link #TRANSFERABLE_DETAIL_COMPONENT}), so the server builds a
 * {@code LayoutBoundTransferable}. Numbers are integers in pixels, locations are the
 * {@code name()} of Vaadin's {@code VerticalDropLocation} / {@code HorizontalDropLocation}.
 */
public interface Constants {

    /**
     * Transferable: the dragged child component (a connector). Missing for a native HTML5 drop.
     */
    String TRANSFERABLE_DETAIL_COMPONENT = "component";

    /**
     * Transferable of a native HTML5 drop: the dropped text. The native data's string types are
     * also put under their own names ("text/plain", "Text").
     */
    String TRANSFERABLE_DETAIL_HTML5_DATA = "html5Data";

    /**
     * Drop detail (ordered layouts, css layout, tab sheet, accordion): index of the child (or
     * tab) under the pointer. Over no child it is the index of the last child, -1 in an empty
     * layout.
     */
    String DROP_DETAIL_OVER_INDEX = "overIndex";

    /**
     * Drop detail (css layout): the child under the pointer (a connector), or the layout itself
     * when the pointer is over no child.
     */
    String DROP_DETAIL_OVER_COMPONENT = "overComponent";

    /**
     * Drop detail: vertical place of the pointer over the child (or tab, cell, split area) it is
     * over: TOP, MIDDLE or BOTTOM. With a layout's vertical drop ratio r, the top r of the child's
     * height is TOP, the bottom r is BOTTOM and the rest MIDDLE (r 0: all MIDDLE, r 0.5: no
     * MIDDLE). Sent by vertical, form and css layouts, the grid layout, the accordion and the
     * vertical split panel (TOP: first area, BOTTOM: second area).
     */
    String DROP_DETAIL_VERTICAL_DROP_LOCATION = "verticalLocation";

    /**
     * Drop detail: horizontal place of the pointer: LEFT, CENTER or RIGHT, by the horizontal drop
     * ratio as for {@link #DROP_DETAIL_VERTICAL_DROP_LOCATION}. Sent by horizontal and css
     * layouts, the grid layout, the tab sheet (over a tab) and the horizontal split panel (LEFT:
     * first area, RIGHT: second area).
     */
    String DROP_DETAIL_HORIZONTAL_DROP_LOCATION = "horizontalLocation";

    /** Drop detail (grid layout): row of the cell under the pointer. */
    String DROP_DETAIL_ROW = "overRow";

    /** Drop detail (grid layout): column of the cell under the pointer. */
    String DROP_DETAIL_COLUMN = "overColumn";

    /**
     * Drop detail (absolute layout): the new left offset of the dropped component in the layout,
     * i.e. the drag image's left minus the layout's left. When the dragged component is the
     * target layout itself, the offset in the absolute layout that holds it.
     */
    String DROP_DETAIL_RELATIVE_LEFT = "relativeLeft";

    /** Drop detail (absolute layout): the new top offset, as {@link #DROP_DETAIL_RELATIVE_LEFT}. */
    String DROP_DETAIL_RELATIVE_TOP = "relativeTop";

    /** Drop detail (absolute layout): width of the dragged component. */
    String DROP_DETAIL_COMPONENT_WIDTH = "compWidth";

    /** Drop detail (absolute layout): height of the dragged component. */
    String DROP_DETAIL_COMPONENT_HEIGHT = "compHeight";
}
