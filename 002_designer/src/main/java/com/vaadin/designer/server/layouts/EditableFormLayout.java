package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.FormLayoutDropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HasComponents;

import fi.jasoft.dragdroplayouts.DDFormLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.util.Iterator;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see FormLayout
 */
@AliasComponent(FormLayout.class)
public class EditableFormLayout extends DDFormLayout {

    public EditableFormLayout() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);

        setDropHandler(new FormLayoutDropHandler());
        // Starts with no vertical drop ratio because the layout is empty. The listeners below keep
        // the ratio in step with the content.
        setComponentVerticalDropRatio(0.0f);

        // add auto-update for the drop ratio
        addComponentAttachListener(new HasComponents.ComponentAttachListener() {
            @Override
            public void componentAttachedToContainer(
                    HasComponents.ComponentAttachEvent event) {

                // Any child gives a ratio of 0.5, splitting each child's drop area in half. An
                // empty layout goes back to 0.
                Iterator<Component> it = iterator();
                if (it.hasNext()) {
                    setComponentVerticalDropRatio(0.5f);
                } else {
                    setComponentVerticalDropRatio(0.0f);
                }
            }
        });

        addComponentDetachListener(new HasComponents.ComponentDetachListener() {
            @Override
            public void componentDetachedFromContainer(
                    HasComponents.ComponentDetachEvent event) {

                // Same rule as on attach, so removing the last child resets the ratio to 0.
                Iterator<Component> it = iterator();
                if (it.hasNext()) {
                    setComponentVerticalDropRatio(0.5f);
                } else {
                    setComponentVerticalDropRatio(0.0f);
                }
            }
        });
    }

}
