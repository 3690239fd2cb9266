package com.vaadin.designer.client.extensions;

import com.vaadin.client.ServerConnector;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.server.extensions.InteractionPreventionExtension;
import com.vaadin.shared.AbstractComponentState;
import com.vaadin.shared.AbstractFieldState;
import com.vaadin.shared.communication.SharedState;
import com.vaadin.shared.ui.Connect;

@Connect(InteractionPreventionExtension.class)
public class InteractionPreventionExtensionConnector
		extends AbstractExtensionConnector {

	/**
	 * Forces the target read-only again every time the server changes either flag, so components
	 * stay non-interactive.
	 */
	private final StateChangeEvent.StateChangeHandler changeHandler = new StateChangeEvent.StateChangeHandler() {
		public void onStateChanged(StateChangeEvent event) {
			SharedState state = event.getConnector().getState();
			// Fields are checked first because their state is also a component state, and they use
			// propertyReadOnly instead.
			if (state instanceof AbstractFieldState) {
				AbstractFieldState fieldState = (AbstractFieldState) state;
				fieldState.propertyReadOnly = true;
			} else if (state instanceof AbstractComponentState) {
				AbstractComponentState componentState = (AbstractComponentState) state;
				componentState.readOnly = true;
			}

		};
	};

	private ServerConnector connector;

	public void onUnregister() {
		// Both handlers must be removed with the same keys they were added under.
		connector.removeStateChangeHandler("readOnly", changeHandler);
		connector.removeStateChangeHandler("propertyReadOnly",
				changeHandler);
		super.onUnregister();
	};

	@Override
	protected void extend(ServerConnector target) {
		connector = target;
		connector.addStateChangeHandler("readOnly", changeHandler);
		connector.addStateChangeHandler("propertyReadOnly",
				changeHandler);
	}

}
