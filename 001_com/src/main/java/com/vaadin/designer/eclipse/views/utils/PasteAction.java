/*
 * Makes a menu action captioned Paste that runs the given Runnable and carries the workbench's
 * standard paste action id.
 */
package com.vaadin.designer.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Paste context menu item.
 */
public class PasteAction extends AbstractContextMenuAction {

    public PasteAction(Runnable run) {
        super("Paste", run);
        setId(ActionFactory.PASTE.getId());
    }
}
