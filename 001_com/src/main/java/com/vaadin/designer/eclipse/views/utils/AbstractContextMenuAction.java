/*
 * Wraps a JFace Action around an optional Runnable: the action is enabled only when a Runnable is
 * given, and running it calls that Runnable, otherwise the base Action behaviour.
 */
package com.vaadin.designer.eclipse.views.utils;

import org.eclipse.jface.action.Action;

/**
 * Abstract context menu item.
 */
public class AbstractContextMenuAction extends Action {

    private Runnable run;

    protected AbstractContextMenuAction(String caption, Runnable run) {
        super(caption);
        this.run = run;
        this.setEnabled(this.run != null);
    }

    @Override
    public void run() {
        if (this.run != null) {
            this.run.run();
        } else {
            super.run();
        }
    }
}
