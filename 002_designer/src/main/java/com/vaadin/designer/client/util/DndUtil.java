/*
 * Static drag-and-drop helpers for the designer client. getDropLocation uses
 * getContainingConnector to find the layout that encloses a drop target. selectDeferred uses
 * isRequestActive to wait until the connection is idle before it selects a component on the paper.
 */
package com.vaadin.designer.client.util;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.HasComponentsConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.layouts.DropLocationCalculationStrategy;
import com.vaadin.designer.client.ui.components.root.VPaper;

public final class DndUtil {

	private DndUtil() {
	}

	/**
	 * Returns the first ComponentConnector that wraps the given widget
	 * 
	 * @param widget
	 * 
	 * @return the ComponentConnector or null if the widget does not belong to
	 *         any connector.
	 */
	public static ComponentConnector getContainingConnector(Widget widget) {
		// The method calls itself on each parent in turn until some widget has a connector. It
		// returns null once it passes the top widget, whose parent is null.
		if (widget == null) {
			return null;
		}
		ComponentConnector connector = Util.findConnectorFor(widget);
		if (connector == null) {
			return getContainingConnector(widget.getParent());
		}
		return connector;
	}

	public static <T> T getDropLocation(Widget container, VDragEvent event,
			DropLocationCalculationStrategy<T> strategy) {
		// With no live browser event there is nothing to refine, so the strategy measures the
		// container itself.
		boolean simple = event == null || event.getCurrentGwtEvent() == null;
		if (simple) {
			return strategy.getCalculatedDropLocation(container, event);
		}
		ComponentConnector layout = getContainingConnector(container);
		Widget containerComponent = null;
		if (layout instanceof HasComponentsConnector) {
			for (ComponentConnector child : ((HasComponentsConnector) layout)
					.getChildComponents()) {
				// The loop has no break, so when several child elements lie inside the container
				// element, the last child in order is used.
				Widget childWidget = child.getWidget();
				if (container.getElement().isOrHasChild(
						childWidget.getElement())) {
					containerComponent = childWidget;
				}
			}
		}
		// The container is used when its connector is not a layout or when no child element lies
		// inside it.
		if (containerComponent == null) {
			return strategy.getCalculatedDropLocation(container, event);
		}
		return strategy.getCalculatedDropLocation(containerComponent, event);
	}

	public static void selectDeferred(final ComponentConnector connector) {
		// The command runs every 30 ms. Returning false stops it, so the component is selected
		// once, on the first tick with no request in flight.
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			@Override
			public boolean execute() {
				ApplicationConnection connection = connector.getConnection();
				if (!isRequestActive(connection)) {
					VPaper.getInstance().selectComponent(connector);
					return false; // Execute only once
				}
				return true; // Continue periodic execution
			}
		}, 30);
	}

	/**
	 * Asks the connection's message sender through JSNI, so this only works in compiled client
	 * code.
	 */
	public static native boolean isRequestActive(ApplicationConnection conn)
	/*-{
        return conn.@com.vaadin.client.ApplicationConnection::getMessageSender()().@com.vaadin.client.communication.MessageSender::hasActiveRequest()();
	}-*/;

}
