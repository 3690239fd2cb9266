package com.vaadin.designer.eclipse.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A tool bar button that shows the chosen one of a list of texts and opens the list as a menu
 * below it. Choosing an item shows its text on the button and then tells the selection
 * listeners, whose events come from the {@link MenuItem}.
 */
public class DropDownToolItem {

    private final ToolItem toolItem;
    private final Menu menu;
    /**
     * Keyed by text, so getItem returns the latest item of a repeated text.
     */
    private final Map<String, MenuItem> items = new LinkedHashMap<>();
    private final List<SelectionListener> listeners = new ArrayList<>();

    public DropDownToolItem(ToolBar toolBar) {
        toolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        // A drop-down item fires Selection for both its body and its arrow; both open the menu.
        toolItem.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Rectangle bounds = toolItem.getBounds();
                Point location = toolItem.getParent().toDisplay(bounds.x,
                        bounds.y + bounds.height);
                // Below the button, in display coordinates.
                menu.setLocation(location);
                menu.setVisible(true);
            }
        });
        toolItem.addListener(SWT.Dispose, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The menu is a child of the shell, not of the item, so it is disposed here with
                // the button.
                menu.dispose();
            }
        });
    }

    /**
     * Adds an item at the end of the list.
     */
    public MenuItem addItem(final String text) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // Registered before the selection listeners below, so the button already shows the new
        // text when they are told.
        item.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                setText(text);
            }
        });
        for (SelectionListener listener : listeners) {
            item.addSelectionListener(listener);
        }
        items.put(text, item);
        return item;
    }

    public void addSeparator() {
        // Separators are not kept in the map and get no listeners.
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * The listener is told of the choice of any item, added before or after it.
     */
    public void addSelectionListener(SelectionListener listener) {
        // Kept so that items added later get the listener too.
        listeners.add(listener);
        for (MenuItem item : items.values()) {
            item.addSelectionListener(listener);
        }
    }

    /**
     * @return the item of the given text, or {@code null}
     */
    public MenuItem getItem(String text) {
        return items.get(text);
    }

    /**
     * Shows the text on the button.
     */
    public void setText(String text) {
        toolItem.setText(text);
    }

    public void setIcon(Image image) {
        toolItem.setImage(image);
    }
}
