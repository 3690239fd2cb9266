package com.vaadin.designer.client.extensions;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.client.ui.absolutelayout.AbsoluteLayoutConnector;
import com.vaadin.designer.client.events.SelectionChangedEvent;
import com.vaadin.designer.client.events.SelectionChangedListener;
import com.vaadin.designer.client.ui.components.root.PaperConnector;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.server.AbsoluteLayoutAnchorExtension;
import com.vaadin.shared.ui.Connect;

@Connect(AbsoluteLayoutAnchorExtension.class)
@SuppressWarnings("serial")
public class AbsoluteLayoutAnchorExtensionConnector extends
		AbstractExtensionConnector {

	/**
	 * Server RPC that the shared sizing indicators use to report anchor changes.
	 */
	private final SizingIndicatorsServerRpc rpc = RpcProxy.create(
			SizingIndicatorsServerRpc.class, this);
	private EventBus eventBus;
	private HandlerRegistration selectionHandlerRegistration;

	@Override
	public AbsoluteLayoutAnchorExtensionState getState() {
		return (AbsoluteLayoutAnchorExtensionState) super.getState();
	}

	@Override
	public void onStateChanged(StateChangeEvent stateChangeEvent) {
		super.onStateChanged(stateChangeEvent);
		// Any state change repaints the indicators so they match the new anchor values.
		VSizingIndicators.getInstance().updateSizingIndicators();
	}

	@Override
	public void onUnregister() {
		// This assumes extend has run, since the registration is set only there.
		selectionHandlerRegistration.removeHandler();
		selectionHandlerRegistration = null;
		super.onUnregister();
		// The indicators are a shared singleton, so unregistering this extension stops and
		// detaches them for the whole client.
		VSizingIndicators.getInstance().stopMonitoring();
		VSizingIndicators.getInstance().detach();
	}

	@Override
	protected void extend(ServerConnector target) {
		// The target must be a PaperConnector, otherwise this cast fails.
		VPaper paper = ((PaperConnector) target).getWidget();
		this.eventBus = ((PaperConnector) target).getEventBus();
		VSizingIndicators instance = VSizingIndicators.getInstance();
		// The paper element must be set before the anchoring elements are initialised and
		// monitoring starts.
		instance.paperElement = paper.getElement();
		instance.setServerRpc(rpc);
		instance.initAnchoringElements();
		instance.startMonitoring(eventBus);
		selectionHandlerRegistration = eventBus.addHandler(
				SelectionChangedEvent.TYPE, new SelectionChangedListener() {

					@Override
					public void onSelectionChanged(
							final SelectionChangedEvent event) {
						final VSizingIndicators instance = VSizingIndicators
								.getInstance();
						// When the selection is null, the indicators are hidden.
						if (event.getSelection() != null) {
							instance.showRelativeTo(event.getSelection()
									.getWidget());
							// Indicators are positioned and refreshed first, and are shown only
							// for children of an AbsoluteLayout.
							instance.updateSizingIndicators();
							instance.setVisible(event.getSelection()
									.getParent() instanceof AbsoluteLayoutConnector);
						} else {
							instance.setVisible(false);
						}
					}
				});
	}

	@OnStateChange("movable")
	private void updateMovable() {
		VSizingIndicators.getInstance().setMovable(getState().movable);
	}

	/**
	 * Each side listens to both its value and its unit, so the indicator updates when either one
	 * changes.
	 */
	@OnStateChange({ "originalBottom", "originalBottomUnits" })
	private void updateOriginalBottom() {
		VSizingIndicators.getInstance().setBottom(
				getState().originalBottom,
				WidgetUtil.CssSize.unitByType(getState().originalBottomUnits));
	}

	@OnStateChange({ "originalLeft", "originalLeftUnits" })
	private void updateOriginalLeft() {
		VSizingIndicators.getInstance().setLeft(
				getState().originalLeft,
				WidgetUtil.CssSize.unitByType(getState().originalLeftUnits));
	}

	@OnStateChange({ "originalRight", "originalRightUnits" })
	private void updateOriginalRight() {
		VSizingIndicators.getInstance().setRight(
				getState().originalRight,
				WidgetUtil.CssSize.unitByType(getState().originalRightUnits));
	}

	@OnStateChange({ "originalTop", "originalTopUnits" })
	private void updateOriginalTop() {
		VSizingIndicators.getInstance().setTop(
				getState().originalTop,
				WidgetUtil.CssSize.unitByType(getState().originalTopUnits));
	}

}
