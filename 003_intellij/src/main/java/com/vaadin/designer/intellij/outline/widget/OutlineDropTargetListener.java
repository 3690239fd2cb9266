/*
 * Drives drag and drop onto the component tree. While dragging, it builds a ComponentTransferable
 * from the event and asks whether the drop is allowed, then shows or clears the tree's indicator.
 * On drop, it clears the indicator and lets the transferable perform the change when allowed.
 */
package com.vaadin.designer.intellij.outline.widget;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * A listener which shows the drop indicator in the ComponentTree while
 * dragging over it and performs the drop.
 */
class OutlineDropTargetListener extends DropTargetAdapter {

    private final ComponentTree componentTree;

    public OutlineDropTargetListener(ComponentTree componentTree) {
        this.componentTree = componentTree;
    }

    @Override
    public void dragOver(DropTargetDragEvent evt) {
        // The move action is accepted first and then revoked below if the target is invalid, so
        // acceptance is decided again at each pointer position.
        evt.acceptDrag(DnDConstants.ACTION_MOVE);

        ComponentTransferable componentTransferable =
                ComponentTransferableFactory.from(evt, componentTree);
        if (componentTransferable.canDrop()) {
            componentTree.showDndIndicator(evt.getLocation());
        } else {
            componentTree.clearDndIndicator();
            evt.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent evt) {
        evt.acceptDrop(DnDConstants.ACTION_MOVE);
        // The indicator is cleared before the outcome is known, so it disappears whether or not
        // the drop succeeds.
        componentTree.clearDndIndicator();

        ComponentTransferable componentTransferable =
                ComponentTransferableFactory.from(evt, componentTree);
        if (componentTransferable.canDrop()) {
            componentTransferable.drop();
            evt.dropComplete(true);
        } else {
            evt.dropComplete(false);
        }
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // Leaving the tree mid-drag removes the indicator so no row keeps a stale drop border.
        componentTree.clearDndIndicator();
    }
}
