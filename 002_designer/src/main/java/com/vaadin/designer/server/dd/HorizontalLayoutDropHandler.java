/*
 * Routes drops on a horizontal layout to OrderedLayoutDropUtil, which derives the insertion index
 * from the slot and drop location, and keeps the superclass accept criterion.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultHorizontalLayoutDropHandler;

public class HorizontalLayoutDropHandler extends
        DefaultHorizontalLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleComponentReordering(event);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleDropFromLayout(event);
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        // The editor-activated event fires after every HTML5 drop, even one skipped for lack of a
        // snippet.
        OrderedLayoutDropUtil.handleHTML5Drop(event);
        ViewPortService vps = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        vps.fireEditorActivated();
    }

}
