/*
 * Wraps a toolbar extension that is held only weakly, so each operation first fetches it and acts
 * only while it is still reachable and not disposed. Otherwise it returns null or does nothing.
 */
package com.vaadin.designer.eclipse.util;

import java.lang.ref.WeakReference;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Controller for adding and selecting items of a {@link ToolBarExtension}.
 * <p>
 * The controller holds only a weak reference to the toolbar extension, so it
 * does not keep the extension alive.
 * 
 */
public class ToolBarController {

    private final WeakReference<ToolBarExtension> toolBarExtension;

    public ToolBarController(ToolBarExtension toolBarExtension) {
        this.toolBarExtension = new WeakReference<ToolBarExtension>(
                toolBarExtension);
    }

    /**
     * Returns null rather than failing once the extension is collected or disposed.
     */
    public ToolItem addFill() {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            return extension.addFill();
        } else {
            return null;
        }
    }

    /**
     * The same item is returned whether or not createItem ran, so the return value does not show
     * that anything was added.
     */
    public ToolBarActionItem addItem(ToolBarActionItem item) {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            item.createItem(extension.getToolBar());
        }
        return item;
    }

    public ToolItem addSeparator() {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            return extension.addSeparator();
        } else {
            return null;
        }
    }

    public void selectItem(int index) {

        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            ToolBar toolBar = extension.getToolBar();
            if (toolBar != null && !toolBar.isDisposed()) {
                // Selects only the item at index and deselects all others; an out-of-range index
                // such as -1 clears every selection.
                for (int i = 0; i < toolBar.getItemCount(); i += 1) {
                    toolBar.getItem(i).setSelection(i == index);
                }
            }
        }

    }

    /**
     * May return null once the extension has been garbage-collected.
     */
    protected ToolBarExtension getToolbarExtension() {
        return toolBarExtension.get();
    }

    public interface ToolBarActionItem {
        void createItem(ToolBar bar);
    }
}
