/*
 * Server side of the Paper's resize and move handles. On attach it registers a listener with the
 * SelectionService for the UI's context path. Each selection change copies the selected
 * component's size into the shared ResizingExtensionState; for AbsoluteLayout children it also
 * copies the four edge offsets. Client requests arrive through ResizingExtensionServerRpcImpl,
 * which unwraps UnitValue pairs into AbstractResizingRpc calls, or sends a combined size to the
 * model as one CompositeOperation. The RPC is registered only through extend(Paper), and detach
 * removes the listener.
 */
package com.vaadin.designer.server.extensions;

import com.vaadin.designer.client.extensions.ResizingExtensionServerRpc;
import com.vaadin.designer.client.extensions.ResizingExtensionState;
import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.extension.CompositeOperation;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.Paper;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.SelectionEvent;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbsoluteLayout.ComponentPosition;
import com.vaadin.ui.Component;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResizingExtension extends AbstractExtension {

	private static final long serialVersionUID = -1L;

	private static final Logger LOGGER = Logger.getLogger(
			ResizingExtension.class.getCanonicalName());

	/**
	 * Only onSelectionChange acts; an empty selection, or a UI that is not an AbstractDesignerUI,
	 * leaves the previous state in place.
	 */
	private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {

		@Override
		public void onSelectionAboutToChange(SelectionEvent event) {
		}

		@Override
		public void onSelectionChange(SelectionEvent event) {
			SelectionService.Selection<DesignComponentId> selection = event
					.getSelection();
			if (selection != null && selection.get() != null
					&& getUI() instanceof AbstractDesignerUI) {
				Component component = ((AbstractDesignerUI) getUI())
						.getComponent(selection.get());
				setActiveComponent(component);
			}
		}
	};
	private final ResizingExtensionServerRpc rpc = new ResizingExtensionServerRpcImpl();

	@Override
	public void detach() {
		AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
		// The service provider may be gone by detach time, so the listener is removed only when
		// one is still available; attach does no such check.
		if (ServiceFactory.isProviderAvailable(ui.getContextPath())) {
			SelectionService<DesignComponentId> selectionService = ServiceFactory
					.getService(ui.getContextPath(), SelectionService.class);
			selectionService.removeSelectionListener(selectionListener);
		}
		super.detach();
	}

	@Override
	public void attach() {
		// super.attach runs first so getUI returns the UI whose context path locates the selection
		// service.
		super.attach();
		AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
		SelectionService<DesignComponentId> selectionService = ServiceFactory
				.getService(ui.getContextPath(), SelectionService.class);
		selectionService.addSelectionListener(selectionListener);
		// Seeds the state from the current selection so handles match it without waiting for the
		// next selection event.
		setActiveComponent(getSelection());
	}

	public void extend(Paper target) {
		super.extend(target);
		// The server RPC is registered here, so client calls are handled only for extensions
		// attached through this method.
		registerRpc(rpc, ResizingExtensionServerRpc.class);
	}

	@Override
	protected ResizingExtensionState getState() {
		return (ResizingExtensionState) super.getState();
	}

	@Override
	protected ResizingExtensionState getState(boolean markAsDirty) {
		return (ResizingExtensionState) super.getState(markAsDirty);
	}

	/**
	 * Maps the selected model id to its live component through the UI; returns null when nothing
	 * is selected.
	 */
	private Component getSelection() {
		AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
		SelectionService<DesignComponentId> selectionService = ServiceFactory
				.getService(ui.getContextPath(), SelectionService.class);
		SelectionService.Selection<DesignComponentId> selection = selectionService
				.getSelection();
		if (selection != null && selection.get() != null) {
			return ui.getComponent(selection.get());
		}
		return null;
	}

	private void setActiveComponent(final Component activeComponent) {
		if (activeComponent != null) {
			// UI.access runs the state update with the session locked, as Vaadin requires for
			// changes to shared state.
			getUI().access(new Runnable() {
				@Override
				public void run() {
					getState().originalWidth = new UnitValue(
							activeComponent.getWidth(),
							activeComponent.getWidthUnits().getSymbol());
					getState().originalHeight = new UnitValue(
							activeComponent.getHeight(),
							activeComponent.getHeightUnits().getSymbol());

					updateAbsolutePosition(activeComponent);
				}
			});
		}
	}

	/**
	 * movable tells the client whether edges may be dragged; for other parents the previous
	 * offsets stay in the state untouched.
	 */
	private void updateAbsolutePosition(Component activeComponent) {
		Component parent = activeComponent.getParent();
		if (parent instanceof AbsoluteLayout) {
			getState().movable = true;
			ComponentPosition pos = ((AbsoluteLayout) parent)
					.getPosition(activeComponent);
			// A null offset is sent as UnitValue.UNDEFINED so the client can tell an unset edge
			// from a zero one.
			if (pos.getTopValue() != null) {
				getState().originalTop = new UnitValue(
						pos.getTopValue().floatValue(),
						pos.getTopUnits().getSymbol());
			} else {
				getState().originalTop = UnitValue.UNDEFINED;
			}
			if (pos.getRightValue() != null) {
				getState().originalRight = new UnitValue(
						pos.getRightValue().floatValue(),
						pos.getRightUnits().getSymbol());
			} else {
				getState().originalRight = UnitValue.UNDEFINED;
			}
			if (pos.getBottomValue() != null) {
				getState().originalBottom = new UnitValue(
						pos.getBottomValue().floatValue(),
						pos.getBottomUnits().getSymbol());
			} else {
				getState().originalBottom = UnitValue.UNDEFINED;
			}
			if (pos.getLeftValue() != null) {
				getState().originalLeft = new UnitValue(
						pos.getLeftValue().floatValue(),
						pos.getLeftUnits().getSymbol());
			} else {
				getState().originalLeft = UnitValue.UNDEFINED;
			}
		} else {
			getState().movable = false;
		}
	}

	private class ResizingExtensionServerRpcImpl
			extends AbstractResizingRpc
			implements ResizingExtensionServerRpc {

		@Override
		public void setPosition(UnitValue left, UnitValue top,
				UnitValue right, UnitValue bottom) {
			// Each UnitValue is split into value and unit symbol; the base class treats a value of
			// -1 as an unset edge.
			setPosition(left.getValue(), left.getUnit(), top.getValue(),
					top.getUnit(), right.getValue(), right.getUnit(),
					bottom.getValue(), bottom.getUnit());
		}

		@Override
		public void updateActiveComponentHeight(UnitValue height) {
			updateActiveComponentHeight(height.getValue(), height.getUnit());
		}

		@Override
		public void updateActiveComponentSize(UnitValue width,
				UnitValue height) {
			// Unlike the single-dimension calls, this leaves the live component alone and changes
			// the model only, in one composite operation, e.g. 120 px by 40 % gives "120.0px" and
			// "40.0%".
			AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
			ModelService<DesignModel> modelService = ServiceFactory.getService(
					ui.getContextPath(), ModelService.class);

			SelectionService selectionService = ServiceFactory.getService(
					ui.getContextPath(), SelectionService.class);

			DesignModel model = modelService.getModel();
			SelectionService.Selection<DesignComponentId> selection = selectionService
					.getSelection();
			// With nothing selected the request is ignored.
			if (selection != null && selection.get() != null) {
				try {
					CompositeOperation compositeOperation = new CompositeOperation(
							new DesignModelOperation[] {
							new Property(selection.get(),
									Properties.WIDTH.getName(),
									new StringBuilder(
											String.valueOf(width.getValue()))
													.append(width.getUnit())
													.toString()),
							new Property(selection.get(),
									Properties.HEIGHT.getName(),
									new StringBuilder(
											String.valueOf(height.getValue()))
													.append(height.getUnit())
													.toString()) });
					model.invoke(compositeOperation);
				} catch (DesignInvalidChangeException e) {
					ResizingExtension.LOGGER.log(Level.WARNING,
							"Failed to set property", e);
				}
			}
		}

		@Override
		public void updateActiveComponentWidth(UnitValue width) {
			updateActiveComponentWidth(width.getValue(), width.getUnit());
		}

		@Override
		protected Component getSelectedVaadinComponent() {
			// The selection is looked up fresh on each call rather than cached.
			return getSelection();
		}

	}
}
