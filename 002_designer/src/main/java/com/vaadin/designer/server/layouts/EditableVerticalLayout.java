package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.VerticalLayoutDropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDVerticalLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see VerticalLayout
 */
@AliasComponent(VerticalLayout.class)
public class EditableVerticalLayout extends DDVerticalLayout {

    public EditableVerticalLayout() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);

        setDropHandler(new VerticalLayoutDropHandler());

        // no drop ratio while the layout is empty
        setComponentVerticalDropRatio(0);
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
        if (getComponentCount() > 0) {
            setComponentVerticalDropRatio(0.5f);
        } else {
            setComponentVerticalDropRatio(0);
        }
    }

    /**
     * Removing the last child resets the ratio to 0, matching the empty state set in the
     * constructor.
     */
    private void componentRemoved(Component c) {
        if (getComponentCount() == 0) {
            setComponentVerticalDropRatio(0);
        } else {
            setComponentVerticalDropRatio(0.5f);
        }
    }

}
