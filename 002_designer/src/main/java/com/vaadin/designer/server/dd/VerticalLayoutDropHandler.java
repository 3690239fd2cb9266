/*
 * Handles drops onto a vertical layout by passing the whole event to OrderedLayoutDropUtil for
 * reordering, drops from another layout and HTML5 drops. Only the HTML5 path also fires the
 * viewport service's editor-activated event, looked up through the event's context path.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultVerticalLayoutDropHandler;

/**
 * {@link DropHandler} for a {@link VerticalLayout} container.
 */
public class VerticalLayoutDropHandler extends DefaultVerticalLayoutDropHandler {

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
		// Fire editor activated
		ViewPortService service = ServiceFactory.getService(
				DropUtil.getContextPath(event), ViewPortService.class);
		service.fireEditorActivated();
	}
}
