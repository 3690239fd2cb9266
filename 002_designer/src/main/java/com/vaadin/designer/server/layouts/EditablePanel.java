package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.PanelDropHandler;
import com.vaadin.ui.Panel;

import fi.jasoft.dragdroplayouts.DDPanel;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see Panel
 */
@AliasComponent(Panel.class)
public class EditablePanel extends DDPanel {

    /**
     * Editor variant of Panel. The drop handler is bound to this panel, and dragged content is
     * cloned rather than moved.
     */
    public EditablePanel() {
        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new PanelDropHandler(this));
    }

}
