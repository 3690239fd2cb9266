/*
 * Handles drops onto an editable panel, a container that holds one component. Drops from another
 * layout and HTML5 palette drops are forwarded to DropUtil with the designer UI and the panel,
 * using -1 in place of a computed position. An HTML5 drop then fires the viewport service's
 * editor-activated event. The accept criterion admits a drop only while the panel is a
 * single-component container with no content.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.dd.criterions.SingleComponentContainerCriterion;
import com.vaadin.designer.server.layouts.EditablePanel;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * {@link DropHandler} for an {@link EditablePanel} container.
 */
public class PanelDropHandler extends DefaultPanelDropHandler implements
		DropHandler {

	/**
	 * The container every drop on this handler is added to, fixed at construction.
	 */
	private final EditablePanel panel;

	public PanelDropHandler(EditablePanel panel) {
		this.panel = panel;

	}

	@Override
	protected void handleDropFromLayout(DragAndDropEvent event) {
		Component component = ((LayoutBoundTransferable) event.getTransferable())
				.getComponent();
		// The designer UI is taken from the dragged component here, while the HTML5 path takes it
		// from the panel.
		DropUtil.handleDropFromLayout((AbstractDesignerUI) component.getUI(),
				component, panel, -1);
	}

	@Override
	protected void handleHTML5Drop(DragAndDropEvent event) {
		String componentClassName = DropUtil.getComponentClassName(event);
		String snippet = DropUtil.getComponentSnippet(event);

		// The class name is only checked, never passed on; if either value is missing, nothing is
		// inserted and no editor event fires.
		if (componentClassName == null || snippet == null) {
			return;
		}

		DropUtil.handleHTML5Drop((AbstractDesignerUI) panel.getUI(), panel,
				snippet, -1);
		// Fire editor activated
		ViewPortService service = ServiceFactory.getService(
				DropUtil.getContextPath(event), ViewPortService.class);
		service.fireEditorActivated();

	}

	@Override
	public AcceptCriterion getAcceptCriterion() {
		return SingleComponentContainerCriterion.get();
	}

}
