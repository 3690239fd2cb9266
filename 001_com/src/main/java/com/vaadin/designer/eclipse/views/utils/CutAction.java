/*
 * Makes a menu action captioned Cut that runs the given Runnable and carries the workbench's
 * standard cut action id.
 */
package com.vaadin.designer.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Cut context menu item.
 */
public class CutAction extends AbstractContextMenuAction {

    public CutAction(Runnable run) {
        super("Cut", run);
        setId(ActionFactory.CUT.getId());
    }
}
