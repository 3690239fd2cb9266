/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui;

/**
 * How the children of a drag-and-drop layout can be dragged; shared with the client through each
 * layout's state ({@code dragMode}).
 */
public enum LayoutDragMode {

    /** Children cannot be dragged. The default of every layout. */
    NONE,

    /** Children can be dragged; the drag image is a copy of the dragged child. */
    CLONE
}
