/*
 * Makes a menu action captioned Copy that runs the given Runnable and carries the workbench's
 * standard copy action id.
 */
package com.vaadin.designer.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Copy context menu item.
 */
public class CopyAction extends AbstractContextMenuAction {

    public CopyAction(Runnable run) {
        super("Copy", run);
        setId(ActionFactory.COPY.getId());
    }
}
