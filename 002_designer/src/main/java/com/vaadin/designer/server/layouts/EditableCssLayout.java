package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.CssLayoutDropHandler;
import com.vaadin.ui.CssLayout;

import fi.jasoft.dragdroplayouts.DDCssLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see CssLayout
 */
@AliasComponent(CssLayout.class)
public class EditableCssLayout extends DDCssLayout {

    /**
     * Editor variant of CssLayout. Dragged content is cloned, and drops go to a handler bound to
     * this layout.
     */
    public EditableCssLayout() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new CssLayoutDropHandler(this));
    }

}
