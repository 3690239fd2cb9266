/*
 * Handles drops onto an editable tab sheet. Reordering within the sheet, drops from another layout
 * and HTML5 palette drops each turn the drop into a tab position with getDropIndex. Each then
 * hands the component or snippet, the tab sheet and that position to DropUtil. Reordering first
 * runs the inherited handling, and an HTML5 drop ends by firing the viewport service's
 * editor-activated event.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.layouts.EditableTabSheet;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.Not;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDTabSheet;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultTabSheetDropHandler;
import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * {@link DropHandler} for a {@link EditableTabSheet} container.
 */
public class TabSheetDropHandler extends DefaultTabSheetDropHandler {

	@Override
	public AcceptCriterion getAcceptCriterion() {
		// Rejects drops in the horizontal centre of a tab, so every accepted drop lies to the left
		// or right of one.
		return new Not(HorizontalLocationIs.CENTER);
	}

	@Override
	protected void handleComponentReordering(DragAndDropEvent event) {
		// The inherited reordering runs first, and DropUtil is then called with the same component
		// and the computed position.
		super.handleComponentReordering(event);
		DDTabSheet.TabSheetTargetDetails dropTargetData = (DDTabSheet.TabSheetTargetDetails) event
				.getTargetDetails();
		EditableTabSheet editableTabSheet = (EditableTabSheet) dropTargetData
				.getTarget();
		LayoutBoundTransferable t = (LayoutBoundTransferable) event
				.getTransferable();
		Component component = t.getComponent();
		int index = getDropIndex(event);

		DropUtil.handleComponentReordering(
				(AbstractDesignerUI) editableTabSheet.getUI(), component,
				editableTabSheet, index);

	}

	@Override
	protected void handleDropFromLayout(DragAndDropEvent event) {
		TargetDetails dropTargetData = event.getTargetDetails();
		LayoutBoundTransferable t = (LayoutBoundTransferable) event
				.getTransferable();
		Component component = t.getComponent();
		EditableTabSheet editableTabSheet = (EditableTabSheet) dropTargetData
				.getTarget();
		int index = getDropIndex(event);

		DropUtil.handleDropFromLayout(
				(AbstractDesignerUI) editableTabSheet.getUI(), component,
				editableTabSheet, index);
	}

	@Override
	protected void handleHTML5Drop(DragAndDropEvent event) {

		String componentClassName = DropUtil.getComponentClassName(event);
		String snippet = DropUtil.getComponentSnippet(event);

		// If either value is missing, nothing is inserted and no editor event fires.
		if (componentClassName == null || snippet == null) {
			return;
		}
		TargetDetails dropTargetData = event.getTargetDetails();
		EditableTabSheet editableTabSheet = (EditableTabSheet) dropTargetData
				.getTarget();
		int index = getDropIndex(event);

		DropUtil.handleHTML5Drop((AbstractDesignerUI) editableTabSheet.getUI(),
				editableTabSheet, snippet, index);

		// Fire editor activated
		ViewPortService service = ServiceFactory.getService(
				DropUtil.getContextPath(event), ViewPortService.class);
		service.fireEditorActivated();

	}

	/**
	 * Turns the hovered tab and drop side into an insertion position. Over tab 2, a LEFT drop
	 * gives 2 and a RIGHT drop gives 3. When the target details are not tab-sheet details, the
	 * position stays 0, the front.
	 */
	private int getDropIndex(DragAndDropEvent event) {
		int index = 0;
		if (event.getTargetDetails() instanceof DDTabSheet.TabSheetTargetDetails) {
			DDTabSheet.TabSheetTargetDetails dropTargetData = (DDTabSheet.TabSheetTargetDetails) event
					.getTargetDetails();
			index = dropTargetData.getOverIndex();
			HorizontalDropLocation location = dropTargetData.getDropLocation();
			// Any location other than LEFT counts as right, including CENTER, which the accept
			// criterion already rejects.
			if (location != HorizontalDropLocation.LEFT) {
				// If dropped right, add index by one
				index += 1;
			}
		}
		return index;
	}
}
