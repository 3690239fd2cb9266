/*
 * Lets subclasses implement executeDrop for each drop; drop ignores the boolean it returns.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;

public abstract class AbstractDropHandler implements DropHandler {

    @Override
    public final void drop(DragAndDropEvent event) {
        executeDrop(event);
    }

    public abstract boolean executeDrop(DragAndDropEvent e);

}
