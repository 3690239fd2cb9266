package com.vaadin.designer.client.layouts;

import com.vaadin.client.ui.VMenuBar;

/**
 * Menu bar for the designer, where items are shown but clicks and keyboard navigation do nothing.
 */
public class VEditableMenuBar extends VMenuBar{

    /**
     * Constructor used for the root menu
     */
    public VEditableMenuBar() {
    }

    /**
     * Constructor used for the sub menus
     */
    public VEditableMenuBar(boolean subMenu, VMenuBar parentMenu) {
        super(subMenu, parentMenu);
    }

    public void itemClick(CustomMenuItem item) {
        // Disabled
    }

    public boolean handleNavigation(int keycode, boolean ctrl, boolean shift) {
        // Disabled
        return false;
    }

    /**
     * Keeps the root menu items from opening just by hovering the mouse over
     * them.
     *
     * @param item
     *            the hovered item
     */
    @Override
    public void itemOver(CustomMenuItem item) {
        // The flag is switched off only for the superclass call; the finally block restores it
        // even if that call throws.
        boolean openRootOnHover = this.openRootOnHover;
        this.openRootOnHover = false;
        try {
            super.itemOver(item);
        } finally {
            this.openRootOnHover = openRootOnHover;
        }
    }

}
