package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.TabSheetDropHandler;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDTabSheet;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see TabSheet
 */
@AliasComponent(TabSheet.class)
public class EditableTabSheet extends DDTabSheet {

    /**
     * Editor variant of TabSheet. Each tab's drop area is split at half its width, so a drop can
     * be resolved against either side of a tab.
     */
    public EditableTabSheet() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new TabSheetDropHandler());

        // split each tab's drop area horizontally in half
        setComponentHorizontalDropRatio(0.5f);
    }
}
