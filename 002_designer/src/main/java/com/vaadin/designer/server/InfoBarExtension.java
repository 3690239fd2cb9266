/*
 * Keeps a shared client state describing the selected design component: its alignment bitmask, its
 * width and height as stored in the design model, its offsets inside an AbsoluteLayout, its
 * visibility and four expand flags. Selection changes, design model property changes and paper
 * size changes feed updates into that state, and the listeners for them are registered in attach
 * and removed in detach. Client requests arrive through the server RPC that extend(Paper)
 * registers; they write alignment or expand changes to the model and then refresh the state. The
 * RPC handlers and the model listener look up the active component from the current selection on
 * each call instead of storing it.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.ui.InfoBarExtensionClientRpc;
import com.vaadin.designer.client.ui.InfoBarExtensionServerRpc;
import com.vaadin.designer.client.ui.InfoBarExtensionState;
import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.DesignModelChangeListener;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.SelectionService.SelectionEvent;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.ClientConnector.AttachEvent;
import com.vaadin.server.ClientConnector.AttachListener;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Layout.AlignmentHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * State fields are always written through getState(), which in Vaadin marks the connector dirty,
 * so each update here is sent to the client on the next response.
 */
public class InfoBarExtension extends AbstractExtension {

    private static final Logger LOGGER = Logger
            .getLogger(InfoBarExtension.class.getCanonicalName());

    private static final long serialVersionUID = -1L;

    /**
     * Not transient, so it is serialized with the extension; the element type extends
     * Serializable, and entries are added and removed only through addListener and removeListener.
     */
    private final List<ComponentDeleteListener> deleteListeners = new ArrayList<>();

    /**
     * Registered on the design model in attach and removed in detach; alignActiveComponent also
     * removes it for the length of its own model write and adds it back afterwards.
     */
    private final transient DesignModelChangeListener modelListener = new DesignModelChangeListener() {

        @Override
        public void onModelChanged(final DesignModelEvent event) {
            // The refresh runs as a Runnable handed to VaadinSessionUtils.accessIfAttached with
            // this extension's UI, rather than directly on the thread that delivered the model
            // event.
            VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
                @Override
                public void run() {
                    final Component activeComponent = getActiveComponent();
                    // The update methods call checkActiveComponent, which throws on a null or
                    // detached component, so such events are dropped here before any of them runs.
                    if (activeComponent == null
                            || !activeComponent.isAttached()) {
                        return;
                    }

                    // The event's read access is passed on to the size and expand lookups, so they
                    // read property values through the same access that carried the change.
                    DesignModelReadAccess access = event.getReadAccess();
                    for (DesignChange c : event.getChanges()) {
                        if (c instanceof DesignChangeProperty) {
                            DesignChangeProperty dcp = (DesignChangeProperty) c;
                            String propertyName = dcp.getPropertyName();
                            // A width change and a height change do the same thing: both stored
                            // dimensions and all four expand flags are recomputed, since one call
                            // fills both and the expand flags come from the parent's strategy.
                            if (propertyName.equals(Properties.WIDTH.getName())) {
                                // show up the current width in the infobar
                                updateOriginalSize(activeComponent, access);
                                updateExpand(activeComponent, access);
                            } else if (propertyName.equals(Properties.HEIGHT
                                    .getName())) {
                                // show up the current height in the infobar
                                updateOriginalSize(activeComponent, access);
                                updateExpand(activeComponent, access);
                            } else if (propertyName
                                    .equals(Properties.COMPONENT_ALIGNMENT
                                            .getName())) {
                                // show up the current alignment in the infobar
                                updateAlignment(activeComponent);
                            } else if (propertyName.equals(Properties.POSITION
                                    .getName())) {
                                // show up the position in the infobar
                                updateAbsolutePosition(activeComponent);
                            } else if (propertyName.equals(Properties.VISIBLE
                                    .getName())) {
                                // The visible flag is copied from the live component's isVisible,
                                // not from the changed property value.
                                getState().visible = activeComponent
                                        .isVisible();
                            } else if (propertyName
                                    .equals(Properties.EXPAND_RATIO.getName())
                                    || propertyName
                                            .equals(Properties.GRIDLAYOUT_ROW_EXPAND_RATIO
                                                    .getName())
                                    || propertyName
                                            .equals(Properties.GRIDLAYOUT_COLUMN_EXPAND_RATIO
                                                    .getName())) {
                                // If the expand ratio has changed, the component might have changed position 
                                getRpcProxy(InfoBarExtensionClientRpc.class)
                                        .updatePosition();
                            }
                        }
                    }
                }
            });

        }
    };

    /**
     * Not transient, unlike the other two listeners; it reacts only to PAPER_HEIGHT and
     * PAPER_WIDTH and ignores every other editor property.
     */
    private final EditorPropertyListener editorPropertyListener = new EditorPropertyListener() {
        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            // No state field changes here; the client is only told to recompute where it places
            // the info bar.
            if (event.getProperty() == EditorProperty.PAPER_HEIGHT
                    || event.getProperty() == EditorProperty.PAPER_WIDTH) {
                VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
                    @Override
                    public void run() {
                        // If the paper dimensions have changed, then the position of the component might have changes 
                        getRpcProxy(InfoBarExtensionClientRpc.class)
                                .updatePosition();
                    }
                });
            }

        }
    };

    /**
     * Only onSelectionChange does work; a null selection or one holding a null id leaves the state
     * with the previous component's values.
     */
    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {

        @Override
        public void onSelectionAboutToChange(SelectionEvent event) {
        }

        @Override
        public void onSelectionChange(SelectionEvent event) {
            // show up the current alignment in the infobar
            SelectionService.Selection<DesignComponentId> selection = event
                    .getSelection();
            if (selection != null && selection.get() != null) {
                setActiveComponent(selection.get());
            }
        }
    };

    /**
     * Server-side handlers for the client's requests; each one returns without effect when nothing
     * is selected or the selected component is not attached.
     */
    private final InfoBarExtensionServerRpc rpc = new InfoBarExtensionServerRpc() {

        @Override
        public void alignActiveComponent(int alignment) {
            Component activeComponent = getActiveComponent();

            if (activeComponent == null || !activeComponent.isAttached()) {
                // Only handle based on the user selection
                return;
            }

            Component parent = activeComponent.getParent();

            if (parent instanceof AlignmentHandler) {
                final AlignmentHandler ah = (AlignmentHandler) parent;

                // The model is written only when the requested bitmask differs from the current
                // one, so asking again for the alignment already in place creates no model change.
                if (alignment != ah.getComponentAlignment(activeComponent)
                        .getBitMask()) {
                    final AbstractDesignerUI ui = (AbstractDesignerUI) activeComponent
                            .getUI();
                    DesignComponentId componentId = ui
                            .getComponentId(activeComponent);
                    final ModelService<DesignModel> modelService = getModelService();
                    final DesignModel model = modelService.getModel();
                    try {
                        // The listener is taken off so this write does not also trigger
                        // onModelChanged; the finally block puts it back even when Property.invoke
                        // throws.
                        modelService.getModel().removeChangeListener(
                                modelListener);
                        Property.invoke(model, componentId,
                                Properties.COMPONENT_ALIGNMENT.getName(),
                                new Alignment(alignment));
                        // Needed because the model listener is off during the write and would
                        // otherwise not refresh the alignment state.
                        updateAlignment(activeComponent);
                    } catch (DesignInvalidChangeException e) {
                        LOGGER.log(Level.WARNING,
                                "Failed to set alignment property", e);
                    } finally {
                        getModelService().getModel().addChangeListener(
                                modelListener);
                    }
                }
            }
        }

        @Override
        public void expandActiveComponentHorizontally() {
            Component activeComponent = getActiveComponent();
            if (activeComponent == null || !activeComponent.isAttached()) {
                // Only handle based on the user selection
                return;
            }
            // The one-argument lookup throws instead of returning null when the component is
            // detached or has no parent, so the strategy used on the next line is not null.
            final DesignExpandStrategy strategy = getDesignExpandStrategy(activeComponent);
            strategy.expandHorizontally(getSelection());

            postExpand(activeComponent);

        }

        // After a strategy changes the model, the stored size, the absolute offsets and the expand
        // flags are read again inside one read operation, because an expand or unexpand can change
        // any of them.
        private void postExpand(final Component activeComponent) {
            checkActiveComponent(activeComponent);
            getModelService().getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess access) {
                    updateOriginalSize(activeComponent, access);
                    updateAbsolutePosition(activeComponent);
                    updateExpand(activeComponent, access);
                }
            });
        }

        @Override
        public void expandActiveComponentVertically() {
            Component activeComponent = getActiveComponent();
            if (activeComponent == null || !activeComponent.isAttached()) {
                // Only handle based on the user selection
                return;
            }
            final DesignExpandStrategy strategy = getDesignExpandStrategy(activeComponent);
            strategy.expandVertically(getSelection());

            postExpand(activeComponent);

        }

        @Override
        public void unexpandActiveComponentHorizontally() {
            Component activeComponent = getActiveComponent();
            if (activeComponent == null || !activeComponent.isAttached()) {
                // Only handle based on the user selection
                return;
            }
            final DesignExpandStrategy strategy = getDesignExpandStrategy(activeComponent);
            strategy.unexpandHorizontally(getSelection());

            postExpand(activeComponent);
        }

        @Override
        public void unexpandActiveComponentVertically() {
            Component activeComponent = getActiveComponent();
            if (activeComponent == null || !activeComponent.isAttached()) {
                // Only handle based on the user selection
                return;
            }
            final DesignExpandStrategy strategy = getDesignExpandStrategy(activeComponent);
            strategy.unexpandVertically(getSelection());

            postExpand(activeComponent);

        }

    };

    /**
     * Shared precondition for the update methods: lang3 Validate.notNull throws
     * NullPointerException for null, and Validate.isTrue throws IllegalArgumentException for a
     * detached component.
     */
    private void checkActiveComponent(Component activeComponent) {
        Validate.notNull(activeComponent, "activeComponent cannot be null");
        Validate.isTrue(activeComponent.isAttached());
    }

    /**
     * Duplicates are allowed; the same listener added twice is stored twice.
     */
    public void addListener(ComponentDeleteListener listener) {
        deleteListeners.add(listener);
    }

    /**
     * The RPC handlers become reachable only when the extension is applied through this method,
     * since this is the only place registerRpc is called.
     */
    public void extend(Paper paper) {
        super.extend(paper);
        registerRpc(rpc, InfoBarExtensionServerRpc.class);
    }

    /**
     * All three services are looked up by the UI's context path; the model listener is added last,
     * after the selection and editor-property listeners.
     */
    @Override
    public void attach() {
        super.attach();
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        SelectionService ss = ServiceFactory.getService(ui.getContextPath(),
                SelectionService.class);
        ss.addSelectionListener(selectionListener);
        ViewPortService vps = ServiceFactory.getService(ui.getContextPath(),
                ViewPortService.class);
        vps.getProperties().addEditorPropertyListener(editorPropertyListener);
        getModelService().getModel().addChangeListener(modelListener);
        // Like the resizing extension, the state follows a selection made before this attach
        // (the paper restores it on a reloaded page), not only the next selection change.
        if (getSelection() != null) {
            // Fills the state from a selection that already existed before this attach, instead of
            // waiting for the next selection event.
            setActiveComponent(getSelection());
        }
    }

    /**
     * When the service provider for the context path is gone, no listener is removed; super.detach
     * runs last so getUI still returns the UI during the lookups above.
     */
    @Override
    public void detach() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        if (ServiceFactory.isProviderAvailable(ui.getContextPath())) {
            // The service factory could already destroyed
            SelectionService ss = ServiceFactory.getService(ui.getContextPath(),
                    SelectionService.class);
            ss.removeSelectionListener(selectionListener);
            ViewPortService vps = ServiceFactory.getService(ui.getContextPath(),
                    ViewPortService.class);
            vps.getProperties().removeEditorPropertyListener(
                    editorPropertyListener);
            getModelService().getModel().removeChangeListener(
                    modelListener);
        }
        super.detach();
    }

    /**
     * Looks the service up again on each call rather than caching it, so it needs getUI to be
     * non-null and an AbstractDesignerUI.
     */
    private ModelService<DesignModel> getModelService() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        ModelService<DesignModel> modelService = ServiceFactory.getService(ui
                .getContextPath(), ModelService.class);
        return modelService;
    }

    public void removeListener(ComponentDeleteListener listener) {
        deleteListeners.remove(listener);
    }

    @Override
    protected InfoBarExtensionState getState() {
        return (InfoBarExtensionState) super.getState();
    }

    @Override
    protected InfoBarExtensionState getState(boolean markAsDirty) {
        return (InfoBarExtensionState) super.getState(markAsDirty);
    }

    /**
     * Can return null when nothing is selected or the UI has no component for the selected id;
     * callers check for this before use.
     */
    private Component getActiveComponent() {

        final DesignComponentId selection = getSelection();
        final AbstractDesignerUI designerUI = (AbstractDesignerUI) getUI();
        final Component activeComponent = designerUI.getComponent(selection);

        return activeComponent;
    }

    /**
     * The anonymous read operation cannot assign a local variable, so the strategy is passed out
     * through a MutableObject and read back once invoke returns.
     */
    private DesignExpandStrategy getDesignExpandStrategy(
            final Component activeComponent) {
        checkActiveComponent(activeComponent);
        Validate.notNull(activeComponent.getParent(),
                "activeComponent.getParent() cannot be null");
        final MutableObject<DesignExpandStrategy> strategy = new MutableObject<DesignExpandStrategy>();
        getModelService().getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                strategy.setValue(getDesignExpandStrategy(activeComponent, access));
            }
        });
        return strategy.getValue();
    }

    /**
     * Returns null for a null, parentless or detached component. A parent with no component id in
     * the UI is treated as the root, so the paper's strategy is used; otherwise the parent design
     * component supplies its strategy.
     */
    private DesignExpandStrategy getDesignExpandStrategy(
            final Component activeComponent,
            DesignModelReadAccess readAccess) {
        if (activeComponent == null || activeComponent.getParent() == null
                || !activeComponent.isAttached()) {
            return null;
        }
        AbstractDesignerUI ui = (AbstractDesignerUI) activeComponent
                .getParent().getUI();
        DesignComponentId parentComponentId = ui
                .getComponentId(activeComponent.getParent());
        if (parentComponentId == null) {
            // the component does not have some parent, so it is root
            Paper paper = Paper.getInstance(activeComponent);
            return paper.getDesignExpandStrategy();
        } else {
            final DesignComponent parentComponent = readAccess
                    .getComponent(parentComponentId);
            return parentComponent.getExpandStrategy();
        }
    }

    /**
     * Refreshes alignment, size and expand flags inside one model read; the absolute offsets and
     * the visible flag are not touched here.
     */
    private void setActiveComponent(final Component activeComponent) {

        VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {

            @Override
            public void run() {

                getModelService().getModel().invoke(new DesignModelReadOperation() {
                    @Override
                    public void execute(DesignModelReadAccess access) {
                        // These checks run inside the session access and the model read, so a
                        // component that was detached in the meantime fails there.
                        checkActiveComponent(activeComponent);

                        Validate.notNull(activeComponent.getUI(),
                                "activeComponent.getUI() cannot be null");

                        updateAlignment(activeComponent);
                        updateOriginalSize(activeComponent, access);
                        updateExpand(activeComponent, access);
                    }
                });

            }
        });

    }

    /**
     * An id with no matching component is ignored; an attached component is refreshed right away.
     */
    private void setActiveComponent(DesignComponentId selectedDesignComponent) {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        final Component selectedVaadinComponent = ui
                .getComponent(selectedDesignComponent);
        if (selectedVaadinComponent != null) {
            // If the component is not attached yet, wait until it gets attached.
            if (!selectedVaadinComponent.isAttached()) {
                // The attach listener removes itself before refreshing, so it fires for the first
                // attach only and is not left on the component.
                selectedVaadinComponent
                        .addAttachListener(new AttachListener() {
                            @Override
                            public void attach(AttachEvent event) {
                                selectedVaadinComponent.removeAttachListener(this);
                                setActiveComponent(selectedVaadinComponent);
                            }
                        });
            } else {
                setActiveComponent(selectedVaadinComponent);
            }
        }
    }

    /**
     * Only parents that are an AbsoluteLayout are handled; for any other parent the offset fields
     * keep their earlier values.
     */
    private void updateAbsolutePosition(Component activeComponent) {
        checkActiveComponent(activeComponent);
        Component parent = activeComponent.getParent();
        if (parent instanceof AbsoluteLayout) {
            AbsoluteLayout al = (AbsoluteLayout) parent;
            AbsoluteLayout.ComponentPosition pos = al
                    .getPosition(activeComponent);
            // Each side is handled on its own: a set side stores its value and its unit symbol,
            // and an unset side stores -1 and null units; for example top "10px" with no bottom
            // gives originalTop 10, originalTopUnits "px" and originalBottom -1.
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
     * A FormLayout parent is treated like a parent without alignment support, and both cases store
     * 0 as the bitmask.
     */
    private void updateAlignment(Component activeComponent) {
        checkActiveComponent(activeComponent);
        Component parent = activeComponent.getParent();

        if (parent instanceof AlignmentHandler && !(parent instanceof FormLayout)) {
            Alignment a = ((AlignmentHandler) activeComponent.getParent())
                    .getComponentAlignment(activeComponent);
            getState().alignment = a.getBitMask();
        } else {
            getState().alignment = 0;
        }
    }

    /**
     * Returns quietly on a null or detached component instead of throwing, because it is also
     * reached from the model listener.
     */
    private void updateExpand(Component activeComponent,
            DesignModelReadAccess readAccess) {
        if (activeComponent == null || !activeComponent.isAttached()) {
            return;
        }
        final DesignExpandStrategy strategy = getDesignExpandStrategy(activeComponent, readAccess);
        // With no strategy, all four flags are cleared, so the client shows expand as neither
        // enabled nor active.
        if (strategy == null) {
            getState().expandHorizontallyEnabled = false;
            getState().expandVerticallyEnabled = false;
            getState().expandHorizontally = false;
            getState().expandVertically = false;
        } else {
            // Each query is given the current selection id rather than the component passed in, so
            // the flags describe the selected component.
            getState().expandHorizontallyEnabled = strategy.isHorizontalExpandEnabled(getSelection(), readAccess);
            getState().expandVerticallyEnabled = strategy.isVerticalExpandEnabled(getSelection(), readAccess);
            getState().expandHorizontally = strategy.isHorizontallyExpanded(getSelection(), readAccess);
            getState().expandVertically = strategy.isVerticallyExpanded(getSelection(), readAccess);
        }

    }

    /**
     * Width and height are read from the model as strings, not from the live component, and parsed
     * with UnitValue.parseString; the lookup goes through the UI's id for the component.
     */
    private void updateOriginalSize(Component activeComponent,
            DesignModelReadAccess readAccess) {
        checkActiveComponent(activeComponent);
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        DesignComponentId componentId = ui.getComponentId(activeComponent);
        String width = (String) readAccess.getComponent(componentId).getPropertyValue(
                Properties.WIDTH.getName());
        getState().originalWidth = UnitValue.parseString(width);
        String height = (String) readAccess.getComponent(componentId).getPropertyValue(
                Properties.HEIGHT.getName());
        getState().originalHeight = UnitValue.parseString(height);
    }

    /**
     * Returns null when the selection service holds no selection; otherwise returns the selected
     * id, which can itself be null.
     */
    private DesignComponentId getSelection() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        final Selection<DesignComponentId> selection = ServiceFactory
                .getService(ui.getContextPath(), SelectionService.class)
                .getSelection();
        if (selection == null) {
            return null;
        }
        return selection.get();
    }

    /**
     * Package-private callback type; extending Serializable lets it be kept in the serialized
     * deleteListeners list.
     */
    interface ComponentDeleteListener extends Serializable {

        public void componentDelete(Component selected);

    }

}
