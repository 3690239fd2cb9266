package com.vaadin.designer.intellij.outline.widget;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;

/**
 * Starts dragging the selected component of the outline.
 */
class OutlineDragGestureListener implements DragGestureListener {

    private final ComponentTree tree;

    OutlineDragGestureListener(ComponentTree tree) {
        this.tree = tree;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        Transferable transferable = tree.createTransferable();
        // Null means nothing draggable is selected, so no drag starts.
        if (transferable == null) {
            return;
        }
        try {
            // The drag shows the move cursor.
            event.startDrag(DragSource.DefaultMoveDrop, transferable);
        } catch (InvalidDnDOperationException e) {
            // another drag is still running
        }
    }
}
