package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.HorizontalLayoutDropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

import fi.jasoft.dragdroplayouts.DDHorizontalLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see HorizontalLayout
 */
@AliasComponent(HorizontalLayout.class)
public class EditableHorizontalLayout extends DDHorizontalLayout {

    public EditableHorizontalLayout() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new HorizontalLayoutDropHandler());

        // no drop ratio while the layout is empty
        setComponentHorizontalDropRatio(0);
    }

    /**
     * Only this overload and removeComponent update the drop ratio, so other ways of changing
     * children leave it as it was.
     */
    @Override
    public void addComponent(Component c) {
        super.addComponent(c);
        componentAdded(c);
    }

    @Override
    public void removeComponent(Component c) {
        super.removeComponent(c);
        componentRemoved(c);
    }

    /**
     * After an add the count is at least one, giving a ratio of 0.5. The else branch covers a
     * layout that is still empty.
     */
    private void componentAdded(Component c) {
        if (getComponentCount()>0){
            setComponentHorizontalDropRatio(0.5f);
        } else {
            setComponentHorizontalDropRatio(0);
        }
    }

    /**
     * Removing the last child resets the ratio to 0, matching the empty state set in the
     * constructor.
     */
    private void componentRemoved(Component c) {
        if (getComponentCount() == 0){
            setComponentHorizontalDropRatio(0);
        } else {
            setComponentHorizontalDropRatio(0.5f);
        }
    }

}
