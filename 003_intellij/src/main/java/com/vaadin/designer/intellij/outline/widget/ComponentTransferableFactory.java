/*
 * Turns the data carried by an AWT drag or drop event into the matching ComponentTransferable for
 * the outline tree. Plain string data is treated as a snippet, and data in the dragged-component
 * flavor as an existing design component. Anything else yields an InvalidTransferable.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.DraggedComponentTransferable;
import com.vaadin.designer.model.DesignModel.DesignComponentId;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Creates ComponentTransferable from a drop target event and a {@link ComponentTree}.
 */
class ComponentTransferableFactory {

    /**
     * DropTargetDragEvent and DropTargetDropEvent each declare their own getLocation and
     * getTransferable, so each event type gets an overload that forwards to createDragFrom.
     */
    public static ComponentTransferable from(DropTargetDragEvent evt, ComponentTree componentTree) {
        return createDragFrom(componentTree, evt.getLocation(), evt.getTransferable());
    }

    public static ComponentTransferable from(DropTargetDropEvent evt, ComponentTree componentTree) {
        return createDragFrom(componentTree, evt.getLocation(), evt.getTransferable());
    }

    private static ComponentTransferable createDragFrom(ComponentTree tree,
                                                        Point location,
                                                        Transferable transferable) {
        // The string flavor is tried first, so data offering both flavors is handled as a snippet.
        String snippet = getDragSourceSnippet(transferable);

        if (snippet != null) {
            return new SnippetTransferable(tree, location, snippet);
        }

        DesignComponentId componentId = getDragSourceComponent(transferable);

        if (componentId != null) {
            return new DesignComponentTransferable(tree, location, componentId);
        }

        return new InvalidTransferable();
    }

    private static String getDragSourceSnippet(Transferable transferable) {
        return getSource(transferable, DataFlavor.stringFlavor);
    }

    private static DesignComponentId getDragSourceComponent(Transferable transferable) {
        DesignComponentWrapper component = getSource(transferable, DraggedComponentTransferable.DATA_FLAVOR);

        // A missing wrapper gives null, which lets createDragFrom fall through to
        // InvalidTransferable.
        return component == null ? null : component.getDesignComponentId();
    }

    @Nullable
    private static <T> T getSource(@Nullable Transferable transferable,
                                   DataFlavor flavor) {
        // A null transferable, an unsupported flavor and a failed read all collapse to null, so
        // callers only need a null check.
        if (transferable == null) {
            return null;
        }

        if (!transferable.isDataFlavorSupported(flavor)) {
            return null;
        }

        try {
            //noinspection unchecked
            return (T) (transferable.getTransferData(flavor));
        } catch (UnsupportedFlavorException | IOException e) {
            return null;
        }
    }

}
