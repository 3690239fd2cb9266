package com.vaadin.designer.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A tool bar button that shows a {@link Popup} below it; subclasses build the popup's body on
 * {@code getPopup().getShell()}.
 */
public class DefaultPopupToolItem {

    /** The button in the tool bar. */
    protected final ToolItem toolItem;

    private final Popup popup;

    public DefaultPopupToolItem(ToolBar toolBar) {
        toolItem = new ToolItem(toolBar, SWT.PUSH);
        // Parented to the tool bar's shell, so the popup shows over that window.
        popup = new Popup(toolBar.getShell());
        toolItem.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (popup.isVisible()) {
                    popup.setVisible(false);
                } else {
                    showPopup();
                }
            }
        });
        // The popup's shell is not a child of the tool item, so it is disposed here along with the
        // button.
        toolItem.addListener(SWT.Dispose, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (!popup.getShell().isDisposed()) {
                    popup.getShell().dispose();
                }
            }
        });
    }

    public Popup getPopup() {
        return popup;
    }

    /**
     * Sizes the popup to its body again after the body changed; a visible popup stays below the
     * button.
     */
    public void repack() {
        popup.getShell().pack();
        if (popup.isVisible()) {
            popup.setLocation(getPopupLocation());
        }
    }

    public void setToolTipText(String text) {
        toolItem.setToolTipText(text);
    }

    public void setIcon(Image image) {
        toolItem.setImage(image);
    }

    private void showPopup() {
        // Packed before placing, since the location depends on the popup's size.
        popup.getShell().pack();
        popup.setLocation(getPopupLocation());
        popup.setVisible(true);
    }

    /**
     * Below the button, left-aligned with it, moved left where the popup would leave the
     * screen.
     */
    private Point getPopupLocation() {
        ToolBar toolBar = toolItem.getParent();
        Rectangle bounds = toolItem.getBounds();
        // The button's bottom left corner, in display coordinates.
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        Rectangle screen = toolBar.getMonitor().getClientArea();
        Point size = popup.getShell().getSize();
        // E.g. screen x 0, width 1920, popup 300 wide, button at 1800: min(1800, 1620) gives 1620.
        // A popup wider than the screen stays at screen.x.
        location.x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - size.x));
        return location;
    }
}
