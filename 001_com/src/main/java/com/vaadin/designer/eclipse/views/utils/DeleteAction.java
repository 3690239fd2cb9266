/*
 * Makes a menu action captioned Delete that runs the given Runnable and carries the workbench's
 * standard delete action id.
 */
package com.vaadin.designer.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Delete context menu item.
 */
public class DeleteAction extends AbstractContextMenuAction {

    public DeleteAction(Runnable run) {
        super("Delete", run);
        setId(ActionFactory.DELETE.getId());
    }
}
