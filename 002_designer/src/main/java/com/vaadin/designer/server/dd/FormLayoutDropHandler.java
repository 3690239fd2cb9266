/*
 * Routes drops on a form layout to OrderedLayoutDropUtil, which chooses the insertion index from
 * the drop location, and accepts drops anywhere.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultFormLayoutDropHandler;

public class FormLayoutDropHandler extends DefaultFormLayoutDropHandler {

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return AcceptAll.get();
    }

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
        OrderedLayoutDropUtil.handleHTML5Drop(event);
        // The editor-activated event fires after every HTML5 drop, including one that was skipped
        // because no class name or snippet was found.
        ViewPortService vps = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        vps.fireEditorActivated();
    }

}
