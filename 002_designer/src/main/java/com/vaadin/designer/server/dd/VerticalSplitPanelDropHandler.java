/*
 * Handles drops onto a vertical split panel, whose two slots map to positions 0 (top) and 1
 * (bottom). Reordering, drops from another layout and HTML5 drops each derive that position from
 * the vertical drop location and pass it to DropUtil with the split panel. The latter two first
 * ask isSlotAvailable, which refuses an occupied slot and shows a notification. Reordering runs
 * the inherited handling first and makes no slot check. An HTML5 drop then fires the
 * editor-activated event.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultVerticalSplitPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * {@link DropHandler} for a {@link VerticalSplitPanel} container.
 */
public class VerticalSplitPanelDropHandler extends
		DefaultVerticalSplitPanelDropHandler {

	@Override
	protected void handleComponentReordering(DragAndDropEvent event) {
		super.handleComponentReordering(event);
		DDVerticalSplitPanel.VerticalSplitPanelTargetDetails dropTargetData = (DDVerticalSplitPanel.VerticalSplitPanelTargetDetails) event
				.getTargetDetails();
		LayoutBoundTransferable t = (LayoutBoundTransferable) event
				.getTransferable();

		Component component = t.getComponent();

		VerticalDropLocation location = dropTargetData.getDropLocation();
		int index = 0;
		// TOP gives slot 0, while MIDDLE and BOTTOM both give slot 1, so a drop on the middle
		// lands in the bottom slot.
		if (location != VerticalDropLocation.TOP) {
			index = 1;
		}

		AbstractSplitPanel abstractSplitPanel = (AbstractSplitPanel) dropTargetData
				.getTarget();

		// The designer UI comes from the dragged component here, while the other two drops take it
		// from the split panel.
		DropUtil.handleComponentReordering(
				(AbstractDesignerUI) component.getUI(), component,
				abstractSplitPanel, index);

	}

	@Override
	protected void handleDropFromLayout(DragAndDropEvent event) {
		LayoutBoundTransferable t = (LayoutBoundTransferable) event
				.getTransferable();
		TargetDetails dropTargetData = event.getTargetDetails();
		VerticalDropLocation location = ((DDVerticalSplitPanel.VerticalSplitPanelTargetDetails) dropTargetData)
				.getDropLocation();
		Component component = t.getComponent();
		int index = 0;
		if (location != VerticalDropLocation.TOP) {
			index = 1;
		}
		AbstractSplitPanel abstractSplitPanel = (AbstractSplitPanel) dropTargetData
				.getTarget();
		// An occupied slot cancels the drop, and the only feedback is the notification shown by
		// isSlotAvailable.
		if (isSlotAvailable(location, abstractSplitPanel)) {
			DropUtil.handleDropFromLayout(
					(AbstractDesignerUI) abstractSplitPanel.getUI(), component,
					abstractSplitPanel, index);
		}
	}

	@Override
	protected void handleHTML5Drop(DragAndDropEvent event) {

		String componentClassName = DropUtil.getComponentClassName(event);
		String snippet = DropUtil.getComponentSnippet(event);

		// A missing class name or snippet ends the drop before any slot check or editor event.
		if (componentClassName == null || snippet == null) {
			return;
		}
		DDVerticalSplitPanel.VerticalSplitPanelTargetDetails dropTargetData = (DDVerticalSplitPanel.VerticalSplitPanelTargetDetails) event
				.getTargetDetails();
		VerticalDropLocation location = dropTargetData.getDropLocation();
		int index = 0;
		if (location != VerticalDropLocation.TOP) {
			index = 1;
		}

		AbstractSplitPanel abstractSplitPanel = (AbstractSplitPanel) dropTargetData
				.getTarget();
		if (isSlotAvailable(location, abstractSplitPanel)) {
			DropUtil.handleHTML5Drop(
					(AbstractDesignerUI) abstractSplitPanel.getUI(),
					abstractSplitPanel, snippet, index);
		}
		// Fire editor activated
		ViewPortService service = ServiceFactory.getService(
				DropUtil.getContextPath(event), ViewPortService.class);
		// This fires even when isSlotAvailable refused the drop, as long as the class name and
		// snippet were present.
		service.fireEditorActivated();

	}

	/**
	 * TOP checks the first slot; any other location checks the second slot.
	 */
	private boolean isSlotAvailable(final VerticalDropLocation location,
			final AbstractSplitPanel abstractSplitPanel) {

		// For example, location TOP with a first component already set shows the notification and
		// returns false. Location BOTTOM with an empty second slot returns true without a message.
		if ((location == VerticalDropLocation.TOP && abstractSplitPanel
				.getFirstComponent() != null)
				|| (location != VerticalDropLocation.TOP && abstractSplitPanel
						.getSecondComponent() != null)) {
			Notification.show("Sorry! Cannot add component to an occupied cell.");
			return false;
		}
		return true;
	}
}
