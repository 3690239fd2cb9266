/*
 * Keeps a client-side anchor display in step with whichever design component the selection service
 * currently points at. A selection listener is registered in attach and removed in detach. On each
 * change it resolves the selected design id to a Vaadin component under the UI lock. It then
 * writes into the shared state whether that component sits in an AbsoluteLayout, plus its four
 * edge offsets with units. Resize calls arriving over RPC go to an inner class that looks up the
 * target again from the selection service on every call, so extend must have run to register it.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.extensions.AbsoluteLayoutAnchorExtensionState;
import com.vaadin.designer.client.extensions.SizingIndicatorsServerRpc;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.server.extensions.AbstractResizingRpc;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

/**
 * Extension for showing sizing anchors on a single component at a time.
 * 
 */
public class AbsoluteLayoutAnchorExtension extends AbstractExtension {

    private static final long serialVersionUID = -1L;

    /**
     * Handler for resize requests from the client, registered in extend; it finds its target
     * through getActiveComponent instead of holding a component reference.
     */
    private final SizingIndicatorsServerRpc rpc = new SizingIndicatorsServerRpcImpl();

    /**
     * Added in attach and removed in detach; only completed selection changes are acted on, the
     * about-to-change notification is ignored.
     */
    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {

        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            // Events that arrive while the extension has no UI are dropped, since there is no UI
            // to run the update on.
            if (isAttached()) {
                // access runs the update while holding the session lock, which shared state
                // changes require.
                getUI().access(new Runnable() {

                    @Override
                    public void run() {
                        SelectionService.Selection<DesignModel.DesignComponentId> selection = event
                                .getSelection();
                        // The cast picks the design-id overload; both overloads accept a null
                        // argument, so without the cast the call would be ambiguous.
                        if (selection == null) {
                            setActiveComponent((DesignModel.DesignComponentId) null);
                        } else {
                            setActiveComponent(selection.get());
                        }
                    }

                });
            }

        }

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }
    };

    /**
     * Extends the given paper.
     * 
     * @param target
     */
    public void extend(Paper target) {
        super.extend(target);
        // Ties resize RPC calls from the client to this extension once it is attached to the
        // paper.
        registerRpc(rpc, SizingIndicatorsServerRpc.class);
    }

    @Override
    public void attach() {
        super.attach();
        // The service is looked up by the designer UI's context path, so the extension must live
        // in an AbstractDesignerUI.
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        ServiceFactory.getService(ui.getContextPath(),
                SelectionService.class).addSelectionListener(selectionListener);
    }

    @Override
    public void detach() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        // Removal is done only while a provider for the context path still exists, and before
        // super.detach so that getUI still returns the UI.
        if (ServiceFactory.isProviderAvailable(ui.getContextPath())) {
            ServiceFactory.getService(ui.getContextPath(),
                    SelectionService.class)
                    .removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    protected AbsoluteLayoutAnchorExtensionState getState() {
        return (AbsoluteLayoutAnchorExtensionState) super.getState();
    }

    @Override
    protected AbsoluteLayoutAnchorExtensionState getState(boolean markAsDirty) {
        return (AbsoluteLayoutAnchorExtensionState) super.getState(markAsDirty);
    }

    /**
     * Reads the selection from the service on each call, so resize RPCs always act on the current
     * selection.
     */
    private Component getActiveComponent() {
        DesignModel.DesignComponentId selection = getSelection();
        AbstractDesignerUI designerUI = (AbstractDesignerUI) getUI();
        return designerUI.getComponent(selection);
    }

    private DesignModel.DesignComponentId getSelection() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        SelectionService.Selection<DesignModel.DesignComponentId> selection = ServiceFactory.getService(ui.getContextPath(), SelectionService.class)
                .getSelection();
        if (selection == null) {
            return null;
        }
        return selection.get();
    }

    /**
     * Maps a design id to its live Vaadin component through the UI, then hands it to the Component
     * overload.
     */
    private void setActiveComponent(DesignModel.DesignComponentId selectedDesignComponent) {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        Component selectedVaadinComponent = ui
                .getComponent(selectedDesignComponent);
        setActiveComponent(selectedVaadinComponent);
    }

    /**
     * A null component does nothing, so the state keeps the values from the last selection. Called
     * from inside the listener's access block, accessSynchronously runs at once because the lock
     * is already held.
     */
    private void setActiveComponent(final Component activeComponent) {
        if (activeComponent != null) {
            getUI().accessSynchronously(new Runnable() {
                @Override
                public void run() {
                    // A component that has meanwhile been removed from its UI is skipped rather
                    // than measured.
                    if (activeComponent.isAttached()
                            && activeComponent.getUI() != null) {
                        // movable tells the client that the anchors may be dragged; this is true
                        // only for direct children of an AbsoluteLayout.
                        getState().movable = activeComponent
                                .getParent() instanceof AbsoluteLayout;
                        updatePosition();
                    }
                }
            });
        }
    }

    /**
     * Resolves the active component again from the selection service instead of using the caller's
     * component. Each unset edge is written as -1 with null units. For example, a child placed at
     * top 10px and left 25% yields originalTop 10 with "px", originalLeft 25 with "%", and right
     * and bottom -1 with null. Components outside an AbsoluteLayout leave the state unchanged.
     */
    private void updatePosition() {
        Component activeComponent = getActiveComponent();
        if (activeComponent == null) {
            return;
        }
        Component parent = activeComponent.getParent();
        if (parent instanceof AbsoluteLayout) {
            AbsoluteLayout.ComponentPosition pos = ((AbsoluteLayout) parent)
                    .getPosition(activeComponent);
            if (pos.getTopValue() != null) {
                getState().originalTop = pos.getTopValue();
                getState().originalTopUnits = pos.getTopUnits().getSymbol();
            } else {
                getState().originalTop = -1;
                getState().originalTopUnits = null;
            }
            if (pos.getRightValue() != null) {
                getState().originalRight = pos.getRightValue();
                getState().originalRightUnits = pos.getRightUnits().getSymbol();
            } else {
                getState().originalRight = -1;
                getState().originalRightUnits = null;
            }
            if (pos.getBottomValue() != null) {
                getState().originalBottom = pos.getBottomValue();
                getState().originalBottomUnits = pos.getBottomUnits()
                        .getSymbol();
            } else {
                getState().originalBottom = -1;
                getState().originalBottomUnits = null;
            }
            if (pos.getLeftValue() != null) {
                getState().originalLeft = pos.getLeftValue();
                getState().originalLeftUnits = pos.getLeftUnits().getSymbol();
            } else {
                getState().originalLeft = -1;
                getState().originalLeftUnits = null;
            }
        }
    }

    /**
     * Resizing logic is inherited; this subclass only supplies the component to act on.
     */
    private class SizingIndicatorsServerRpcImpl extends AbstractResizingRpc
            implements SizingIndicatorsServerRpc {

        @Override
        protected Component getSelectedVaadinComponent() {
            return getActiveComponent();
        }
    }

}
