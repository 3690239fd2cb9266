package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.GridLayoutDropHandler;
import com.vaadin.ui.GridLayout;

import fi.jasoft.dragdroplayouts.DDGridLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see GridLayout
 */
@AliasComponent(GridLayout.class)
public class EditableGridLayout extends DDGridLayout {

    /**
     * Starts as a 1x1 grid. The cursor at column 0, row 0 means the next component added without
     * coordinates goes into that single cell.
     */
    public EditableGridLayout() {
        // start with a single cell and the cursor at its origin
        super(1, 1);
        setCursorX(0);
        setCursorY(0);

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);

        setDropHandler(new GridLayoutDropHandler());
    }

}
