/*
 * Mirrors an EditorController's component models as live Vaadin components in this UI and keeps
 * them in step with the controller's model events through a ComponentModelMapper. attach registers
 * the mapper, three model handlers and this UI as theme listener with the controller, and detach
 * removes the same instances. A vetoable handler replays each event on a throwaway UI built from
 * the deepest common ancestor of the touched models and turns any failing change into an
 * EditorModelVetoException. A pre-change handler lets GridLayoutUtil adjust grids synchronously,
 * and the main handler replays the event on the real components under the UI lock. Both replays go
 * through one delegate class that maps hierarchy and property changes onto container operations.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.ui.EditorUIRpc;
import com.vaadin.designer.model.ComponentChange;
import com.vaadin.designer.model.ComponentHierarchyChange;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentModelFactory;
import com.vaadin.designer.model.ComponentProperties;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelAdapter;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorModelEventUtil;
import com.vaadin.designer.model.EditorModelVetoException;
import com.vaadin.designer.model.PropertyValueException;
import com.vaadin.designer.model.ThemeChangeListener;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.designer.model.VetoableEditorModelListener;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VaadinUI class of the preview part. It keeps the preview components in sync
 * with the component models of the {@link EditorController}.
 * 
 * 
 */

@SuppressWarnings("serial")
public abstract class AbstractEditorUI extends AbstractDesignerUI implements
        ThemeChangeListener {

    private static final Logger LOGGER = Logger
            .getLogger(AbstractEditorUI.class.getCanonicalName());

    // Componentmodelmapper that maps UI specific components to
    // componentmodels
    private final ComponentModelMapper componentModelMapper = new ComponentModelMapper(
            this);

    private final EditorController controller;

    /**
     * The three handlers are kept as fields so that detach removes exactly the instances attach
     * added.
     */
    private final EditorModelHandler editorModelHandler = new EditorModelHandler();

    private final PreEditorModelHandler preEditorModelHandler = new PreEditorModelHandler();

    private final VetoableEditorModelHandler vetoableEditorModelHandler = new VetoableEditorModelHandler();

    public AbstractEditorUI(EditorController controller) {
        this.controller = controller;
    }

    /**
     * Runs command with the session of the connector's UI locked, through UI.access. That call
     * runs it at once when the lock is free and otherwise queues it to run later, so callers must
     * not rely on it having run on return. A connector not attached to a UI falls back to the UI
     * current on this thread.
     */
    public static void lockUI(final ClientConnector connector,
            Runnable command) {
        getUI(connector).access(command);
    }

    private static UI getUI(ClientConnector connector) {
        UI ui = connector.getUI();
        if (ui == null) {
            // Fall back to trying the current UI
            ui = UI.getCurrent();
        }
        return ui;
    }

    // Lifecycle methods

    @Override
    public void attach() {
        super.attach();
        // the context path of the request the UI is attached in; detach reads it
        getContextPath();

        // Each registration here has a matching removal in detach, so a new listener must be added
        // in both places or it stays registered with the controller after detach.
        getController().registerComponentModelMapper(componentModelMapper);
        getController().addVetoableComponentPropertyListener(
                vetoableEditorModelHandler);
        getController().addEditorModelListener(editorModelHandler);
        getController().addPreModelChangeListener(preEditorModelHandler);
        getController().addThemeChangeListener(this);
    }

    @Override
    public void detach() {
        // Removes the mapper and every listener attach added, before super.detach runs.
        getController().unregisterComponentModelMapper(componentModelMapper);
        getController().removeVetoableComponentPropertyListener(
                vetoableEditorModelHandler);
        getController().removeEditorModelListener(editorModelHandler);
        getController().removePreModelChangeListener(preEditorModelHandler);
        getController().removeThemeChangeListener(this);
        super.detach();
    }

    /**
     * The editor UIs show the components the mapper makes for the controller's
     * models, not a source of their own.
     */
    @Override
    protected VaadinDesignModelSource createSource() {
        return null;
    }

    /**
     * The id the controller's design model has for the component.
     */
    @Override
    public DesignModel.DesignComponentId getComponentId(Component component) {
        // Goes from component to model through the mapper, then from model to id through the
        // controller, so a component the mapper does not know gives null.
        ComponentModel model = componentModelMapper.getModel(component);
        return model == null ? null : controller.getDesignComponentId(model);
    }

    /**
     * The component of the controller's design model id.
     */
    @Override
    public Component getComponent(DesignModel.DesignComponentId componentId) {
        // Takes the reverse path of getComponentId: id to model through the controller, then model
        // to component through the mapper, giving null when the controller has no model for the
        // id.
        ComponentModel model = controller.getComponentModel(componentId);
        return model == null ? null : componentModelMapper.getComponent(model);
    }

    public final ComponentModelMapper getComponentModelMapper() {
        return componentModelMapper;
    }

    public final EditorController getController() {
        return controller;
    }

    /**
     * Shows the given component as the root of the mirrored design; the model event delegate calls
     * it with null when the root model is removed.
     */
    public abstract void setRoot(Component root);

    @Override
    public void setTheme(String theme) {
        if (theme == null) {
            throw new IllegalArgumentException("Theme cannot be null");
        }
        // getState(false) reads the shared state without marking it changed. When the requested
        // theme equals the current one, the client is told over EditorUIRpc to refresh it instead
        // of the state being set again, and any other theme goes through the normal setTheme.
        String currentTheme = getState(false).theme;
        if (currentTheme != null && theme.equals(currentTheme)) {
            getRpcProxy(EditorUIRpc.class).refreshTheme();
        } else {
            super.setTheme(theme);
        }
    }

    @Override
    public void themeChanged(final String themeName) {
        // The controller's callback is not assumed to hold this UI's lock, so the theme is applied
        // through lockUI and may take effect after this method returns.
        lockUI(this, new Runnable() {
            @Override
            public void run() {
                AbstractEditorUI.this.setTheme(themeName);
            }
        });
    }

    /**
     * Delegate class that handles the update of component model items to editor
     * preview and estimated components
     */
    private abstract static class AbstractModelEventDelegate {

        /**
         * Decided anew for each event in modelChange. It is true when the event is a single
         * hierarchy change or replaces the root; ADD then uses the one-argument
         * createEditableComponent, and otherwise the overload with false.
         */
        private boolean createFullComponentsTree = false;

        AbstractModelEventDelegate() {
        }

        /**
         * Replays one event on the components of getComponentMapper. The first change that throws
         * stops the replay and comes back as a ChangeException naming it, so changes after it are
         * not applied and earlier ones are not undone.
         */
        public void modelChange(EditorModelEvent event) throws ChangeException {

            createFullComponentsTree = EditorModelEventUtil
                    .isSingleHierarchyChange(event)
                    || EditorModelEventUtil.isRootReplaced(event);

            try {
                // When GridLayoutUtil reports that it handled the event, the per-change dispatch
                // below is skipped entirely, and any failure inside it is blamed on the event's
                // first change.
                if (GridLayoutUtil.processGridOnModelChanged(event,
                        getComponentMapper())) {
                    return;
                }
            } catch (Throwable e) {
                // Catch any problem
                throw new ChangeException(event.getFirstChange(), e);
            }

            // Changes are applied in event order, and changes that are neither hierarchy nor
            // property changes are skipped.
            for (ComponentChange change : event.getChanges()) {
                try {
                    if (change instanceof ComponentHierarchyChange) {
                        hierarchyChange((ComponentHierarchyChange) change);
                    } else if (change instanceof ComponentPropertyChange) {
                        propertyChange((ComponentPropertyChange) change);
                    }
                } catch (Throwable e) {
                    // Catch any problem
                    throw new ChangeException(change, e);
                }
            }

        }

        /**
         * Names the mapper whose components are changed: either the UI's own mapper or the copy
         * used for veto checks.
         */
        protected abstract ComponentModelMapper getComponentMapper();

        /**
         * Finds the child and the change's parent among the mapper's components. A change without
         * a parent model stands for the root, which goes through setRoot, and the cast requires
         * the mapped parent to be a container.
         */
        protected void hierarchyChange(ComponentHierarchyChange change)
                throws Exception {

            ComponentModelMapper mapper = getComponentMapper();
            Component component = mapper.getComponent(change.getComponent());
            HasComponents parent = change.getParent() != null ? (HasComponents) mapper
                    .getComponent(change.getParent()) : null;

            switch (change.getType()) {
            case ADD:
                // A model the mapper already has a component for reuses that component, and only
                // unmapped models get a new editable component.
                if (component == null) {
                    if (createFullComponentsTree) {
                        component = mapper.createEditableComponent(change
                                .getComponent());
                    } else {
                        component = mapper.createEditableComponent(
                                change.getComponent(), false);
                    }
                }

                int index = change.getIndex();
                if (parent == null) {
                    setRoot(component);
                } else {
                    // A single-component container takes the child only while it is empty or holds
                    // a LayoutPlaceHolder, which setContent then replaces; anything else fails the
                    // change.
                    if (parent instanceof SingleComponentContainer) {
                        SingleComponentContainer singleComponentContainer = (SingleComponentContainer) parent;
                        if (singleComponentContainer.getContent() != null
                                && !(singleComponentContainer.getContent() instanceof LayoutPlaceHolder)) {
                            throw new UnsupportedOperationException(
                                    "Single container can contain only one component.");
                        }
                        singleComponentContainer.setContent(component);
                    } else if (parent instanceof ComponentContainer) {
                        ComponentContainer componentContainer = (ComponentContainer) parent;
                        // AbsoluteLayout has no indexed add. The components from index on are
                        // taken out with their CSS positions, the new one is added at its
                        // ABSOLUTE_POSITION property, and the others are added back in their old
                        // order. Example: A, B, C with index 1 becomes A, new, B, C.
                        if (componentContainer instanceof AbsoluteLayout) {
                            AbsoluteLayout layout = (AbsoluteLayout) componentContainer;
                            // LinkedHashMap keeps insertion order, which keeps the removed
                            // components in their old order when they are re-added.
                            Map<Component, String> positions = new LinkedHashMap<Component, String>(
                                    layout.getComponentCount() - index);

                            List<Component> components = getComponentsFromIndex(
                                    layout, index);

                            for (Component positionedComponent : components) {
                                positions.put(positionedComponent, layout
                                        .getPosition(positionedComponent)
                                        .getCSSString());
                            }
                            removeComponents(layout, components);
                            String position = change.getComponent()
                                    .getProperty(
                                            VaadinComponentProperties.ABSOLUTE_POSITION);
                            layout.addComponent(component, position);
                            for (Map.Entry<Component, String> entry : positions
                                    .entrySet()) {
                                layout.addComponent(entry.getKey(),
                                        entry.getValue());
                            }
                        } else if (componentContainer instanceof AbstractOrderedLayout) {
                            // Ordered layouts and CssLayout insert at the index directly, so no
                            // components need moving.
                            AbstractOrderedLayout layout = (AbstractOrderedLayout) componentContainer;
                            layout.addComponent(component, index);
                        } else if (componentContainer instanceof CssLayout) {
                            CssLayout cssLayout = (CssLayout) componentContainer;
                            cssLayout.addComponent(component, index);
                        } else if (componentContainer instanceof AbstractSplitPanel) {
                            AbstractSplitPanel panel = (AbstractSplitPanel) componentContainer;
                            // The split panel places the child itself, and the model's
                            // SPLITPANEL_COMPONENT_POSITION, when set, is then applied to the
                            // child.
                            panel.addComponent(component);
                            // Set position
                            String position = change.getComponent()
                                    .getProperty(
                                            VaadinComponentProperties.SPLITPANEL_COMPONENT_POSITION);
                            if (position != null) {
                                VaadinComponentProperties.SPLITPANEL_COMPONENT_POSITION
                                        .setValueFromString(component, position);
                            }
                        } else if (componentContainer instanceof TabSheet) {
                            // Children that are containers are made full size before being added,
                            // and each tab is inserted at index with the caption "Tab" and no
                            // icon.
                            setSizeFullForComponentContainer(component);
                            TabSheet tabSheet = (TabSheet) componentContainer;
                            tabSheet.addTab(component, "Tab", null, index);
                        } else if (componentContainer instanceof GridLayout) {
                            setSizeFullForComponentContainer(component);
                            GridLayout gridLayout = (GridLayout) componentContainer;
                            int column = 0, row = 0;
                            // Column and row come from the GRIDLAYOUT_COLUMN and GRIDLAYOUT_ROW
                            // properties. A missing or non-numeric value throws
                            // NumberFormatException, which stops parsing and leaves 0 for whatever
                            // was not parsed. For example, column "2" with the row missing gives
                            // cell (2, 0), and a bad column gives (0, 0).
                            try {
                                column = Integer
                                        .parseInt(change
                                                .getComponent()
                                                .getProperty(
                                                        VaadinComponentProperties.GRIDLAYOUT_COLUMN));
                                row = Integer
                                        .parseInt(change
                                                .getComponent()
                                                .getProperty(
                                                        VaadinComponentProperties.GRIDLAYOUT_ROW));
                            } catch (NumberFormatException e) {
                            }
                            gridLayout.addComponent(component, column, row);
                        } else {
                            // Default handling - Layout does not support
                            // adding component at a position
                            List<Component> components = getComponentsFromIndex(
                                    componentContainer, index);
                            removeComponents(componentContainer, components);
                            componentContainer.addComponent(component);
                            addComponents(componentContainer, components);
                        }
                    }
                }

                // Runs for every ADD, whether the component was reused or new, after it has been
                // placed.
                ComponentModelFactory.synchComponentWithModel(component,
                        change.getComponent());

                break;
            case REMOVE:
                if (parent != null && parent != component.getParent()) {
                    // Use the component's actual parent instead of the one
                    // in the change
                    parent = component.getParent();
                }
                // A null parent means the removed component was the root, so the root is cleared.
                if (parent == null) {
                    setRoot(null);
                } else {
                    // ComponentContainer is tested first, so a parent of both kinds loses the
                    // child through removeComponent, and parents of neither kind are left
                    // unchanged.
                    if (parent instanceof ComponentContainer) {
                        ComponentContainer componentContainer = (ComponentContainer) parent;
                        componentContainer.removeComponent(component);
                    } else if (parent instanceof SingleComponentContainer) {
                        SingleComponentContainer singleComponentContainer = (SingleComponentContainer) parent;
                        singleComponentContainer.setContent(null);
                    }
                }
                break;
            default:
                break;
            }
        }

        protected void propertyChange(ComponentPropertyChange change)
                throws PropertyValueException {
            // MODEL_ONLY properties are not written to a component by this method.
            if (change.getProperty().getType() == ComponentProperties.ComponentPropertyType.MODEL_ONLY) {
                return;
            }
            ComponentModel componentModel = change.getComponent();
            Component component = getComponentMapper().getComponent(
                    componentModel);

            // Other properties are written from the new value's string form. A model without a
            // component is only logged, so the change still counts as applied.
            if (component == null) {
                LOGGER.warning("Could not find component "
                        + change.getComponent());
            } else {
                change.getProperty().setValueFromString(component,
                        change.getNewValue());
            }
        }

        /**
         * Receives the new root, or null when the root is removed, and each subclass points it at
         * its own UI.
         */
        protected abstract void setRoot(Component root);

        private void addComponents(ComponentContainer componentContainer,
                List<Component> components) {
            for (Component component : components) {
                componentContainer.addComponent(component);
            }
        }

        /**
         * Returns the children at positions index and after, in the container's iteration order,
         * so index 0 returns all of them.
         */
        private List<Component> getComponentsFromIndex(
                ComponentContainer componentContainer, int index) {
            List<Component> components = new ArrayList<Component>(
                    componentContainer.getComponentCount() - index);
            Iterator<Component> iterator = componentContainer.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Component component = iterator.next();
                if (i >= index) {
                    components.add(component);
                }
                i++;
            }
            return components;
        }

        private void removeComponents(ComponentContainer componentContainer,
                List<Component> components) {
            for (Component component : components) {
                componentContainer.removeComponent(component);
            }

        }

        /**
         * Only containers are stretched to full size, and other components keep their size.
         */
        private void setSizeFullForComponentContainer(Component component) {
            if (component instanceof HasComponents) {
                component.setSizeFull();
            }
        }
    }

    /**
     * Carries a failure together with the change that was being applied, so the main handler can
     * log it and the vetoable handler can veto it.
     */
    private static class ChangeException extends Exception {

        private final ComponentChange change;

        public ChangeException(ComponentChange change, Throwable cause) {
            super(cause);
            this.change = change;
        }

        public ComponentChange getChange() {
            return change;
        }

    }

    /**
     * Handles {@link EditorModelEvent}s fired when model is modified. Then this
     * handler updates all components based on that.
     */
    private class EditorModelHandler extends EditorModelAdapter {

        /**
         * Applies events to this UI's own mapper and root, and drops property changes while
         * ignorePropertyChanges is set.
         */
        private final AbstractModelEventDelegate eventDelegate = new AbstractModelEventDelegate() {

            @Override
            protected ComponentModelMapper getComponentMapper() {
                return getComponentModelMapper();
            }

            @Override
            protected void propertyChange(ComponentPropertyChange change)
                    throws PropertyValueException {
                if (ignorePropertyChanges) {
                    return;
                }
                super.propertyChange(change);
            }

            @Override
            protected void setRoot(Component root) {
                AbstractEditorUI.this.setRoot(root);
            }
        };

        /**
         * Set while the handled event contains hierarchy changes; property
         * changes of that event are then skipped.
         */
        private boolean ignorePropertyChanges = false;

        @Override
        public void onModelChanged(final EditorModelEvent event) {

            // The whole update runs through lockUI, so it may run after onModelChanged has
            // returned when the UI lock is busy.
            lockUI(AbstractEditorUI.this, new Runnable() {
                @Override
                public void run() {

                    // Reset first so that the flag left by the previous event does not drop this
                    // event's property changes.
                    ignorePropertyChanges = false;
                    Collection<ComponentModel> components = event
                            .getChangedComponents();
                    for (ComponentModel componentModel : components) {
                        Collection<ComponentChange> componentChanges = event
                                .getChanges(componentModel);
                        if (EditorModelEventUtil
                                .hasHierarchyChanges(componentChanges)) {
                            ignorePropertyChanges = true;
                            break;
                        }
                    }

                    // A failing change is logged and the rest of the event is not applied, but the
                    // selection refresh and mapper cleanup below still run.
                    try {
                        eventDelegate.modelChange(event);
                    } catch (ChangeException e) {
                        LOGGER.log(Level.SEVERE,
                                "Change " + e.getChange() + " not performed.",
                                e.getCause());
                    }
                    if (ignorePropertyChanges) {
                        // the page's selection is shown on the components the change made
                        SelectionService<DesignModel.DesignComponentId> selection = ServiceFactory
                                .getService(getContextPath(), SelectionService.class);
                        // Only when something is selected, a new Selection with the same content
                        // is set again, with null as the second argument.
                        if (selection.getSelection() != null) {
                            selection.setSelection(new SelectionService.Selection<DesignModel.DesignComponentId>(
                                    selection.getSelection().get()), null);
                        }
                    }

                    // Mappings of removed models are cleared only after the replay, since the
                    // REMOVE branch still looks the removed components up through the mapper.
                    for (ComponentChange change : event.getChanges()) {
                        if (change instanceof ComponentHierarchyChange) {
                            ComponentHierarchyChange hierarchyChange = (ComponentHierarchyChange) change;
                            if (hierarchyChange.getType() == ComponentHierarchyChange.Type.REMOVE) {
                                ComponentModel componentModel = change
                                        .getComponent();
                                clearFromMapper(componentModel);
                            }
                        }
                    }
                }

                // Recursively drops the mapping of a model and its children, but only while the
                // model's component is mapped and has no parent. A component that has a parent
                // again, as after a remove and an add in one event, keeps its mapping and so does
                // its subtree.
                private void clearFromMapper(ComponentModel componentModel) {
                    ComponentModelMapper mapper = eventDelegate
                            .getComponentMapper();
                    // if already attached, do nothing
                    Component component = mapper.getComponent(componentModel);

                    if (component != null && component.getParent() == null) {
                        // detach component model mapping from mapper
                        mapper.removeModel(componentModel);
                        for (int i = 0; i < componentModel.getChildrenCount(); i++) {
                            clearFromMapper(componentModel.getChild(i));
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles {@link EditorModelEvent}s fired before model is modified.
     */
    private class PreEditorModelHandler extends EditorModelAdapter {
        @Override
        public void onModelChanged(final EditorModelEvent event) {
            // VaadinService refuses accessSynchronously while this thread holds another session's
            // lock, so in that case the grid pre-processing is skipped rather than failing.
            if (VaadinService.isOtherSessionLocked(getSession())) {
                return;
            }
            // Unlike lockUI, accessSynchronously finishes before returning, so the grids are
            // adjusted before this listener call ends.
            accessSynchronously(new Runnable() {
                @Override
                public void run() {
                    GridLayoutUtil.processGridOnPreModelChange(event,
                            getComponentModelMapper());
                    GridLayoutUtil.processGridExpandOnPreModelChange(event,
                            getComponentModelMapper());
                }
            });
        }
    }

    /**
     * This class handles model/controller changes in EditorController when
     * modifying ComponentModels.
     */
    private static class VetoableEditorModelHandler implements
            VetoableEditorModelListener {
        /**
         * Set at the start of each vetoableChange and reset to null in its finally block, and read
         * by eventDelegate during the replay.
         */
        ComponentModelMapper copyMapper;

        /**
         * Replays on the copy mapper with property changes included, so a value that
         * setValueFromString rejects also leads to a veto.
         */
        private final AbstractModelEventDelegate eventDelegate = new AbstractModelEventDelegate() {
            @Override
            protected ComponentModelMapper getComponentMapper() {
                return copyMapper;
            };

            @Override
            protected void setRoot(Component root) {
                copyMapper.getUI().setRoot(root);
            }
        };

        @Override
        public void vetoableChange(EditorModelEvent event)
                throws EditorModelVetoException {
            // The check covers only the subtree under the deepest model that contains every
            // touched model, not the whole design.
            ComponentModel commonParentModel = findCommonParentModel(getAllParents(event));
            // Null means that no changed model, and no parent named in a hierarchy change, still
            // has a controller, so the event passes unchecked.
            if (commonParentModel == null) {
                return;
            }

            EditorController controller = event.getController();
            // Throwaway UI that owns the copy mapper and holds the rebuilt subtree. It is not
            // attached here, so its own attach registrations do not happen.
            final AbstractEditorUI dummyUI = new AbstractEditorUI(controller) {
                @Override
                public void setRoot(Component root) {
                    setContent(root);
                }

                @Override
                protected void init(VaadinRequest request) {
                }
            };
            copyMapper = dummyUI.getComponentModelMapper();

            // The copy mapper is registered with the controller only for the replay and is
            // unregistered in finally, whether the replay succeeds, vetoes or throws.
            controller.registerComponentModelMapper(copyMapper);
            try {
                // Builds a fresh component tree for the common parent, and the event is then
                // replayed on that tree.
                Component commonParent = copyMapper
                        .createEditableComponent(commonParentModel);
                dummyUI.setRoot(commonParent);

                eventDelegate.modelChange(event);
            } catch (ChangeException e) {
                // The failing change and its cause are rethrown as the veto.
                throw new EditorModelVetoException(e.getChange(), e.getCause());
            } finally {
                // Make sure to avoid memory leaks
                controller.unregisterComponentModelMapper(copyMapper);
                copyMapper = null;
            }
        }

        /**
         * Finds out from supplied model components the common parent model that
         * is used to create an estimation for vetoableController. Common parent
         * means in this context the deepest model that is an ancestor (or the
         * model itself) of all supplied model components. Null if no models are
         * supplied.
         */
        private ComponentModel findCommonParentModel(
                Collection<ComponentModel> parents) {
            // searchList starts as the first model's ancestor chain, root first. Each later model
            // cuts it back to the deepest entry that is also on its own chain, and a model sharing
            // no entry raises IllegalArgumentException. Example: B under A under R, then C under
            // A, leaves R, A, so A is returned.
            Deque<ComponentModel> searchList = new LinkedList<ComponentModel>();
            for (ComponentModel parent : parents) {
                if (searchList.isEmpty()) {
                    while (parent != null) {
                        searchList.addFirst(parent);
                        parent = parent.getParent();
                    }
                } else {
                    boolean ok = false;
                    while (parent != null) {
                        if (searchList.contains(parent)) {
                            while (!searchList.getLast().equals(parent)) {
                                searchList.removeLast();
                            }
                            ok = true;
                            break;
                        }
                        parent = parent.getParent();
                    }
                    if (!ok) {
                        throw new IllegalArgumentException(
                                "Parents list supplied contains elements with a different root then expected.");
                    }
                }

            }
            if (searchList.isEmpty()) {
                return null;
            } else {
                return searchList.getLast();
            }
        }

        /**
         * Gets all parent components from current event.
         */
        private Set<ComponentModel> getAllParents(EditorModelEvent event) {
            // For each change whose model has a controller, the model's parent is taken, or the
            // model itself when it has no parent. Hierarchy changes also add their own parent if
            // it has a controller. The Set drops duplicates, and its order does not affect the
            // common ancestor found.
            Set<ComponentModel> parents = new HashSet<ComponentModel>();

            for (ComponentChange change : event.getChanges()) {
                ComponentModel component = change.getComponent();
                if (component.getController() != null) {
                    ComponentModel parent = component.getParent();
                    if (parent != null) {
                        parents.add(parent);
                    } else {
                        parents.add(component);
                    }
                }
                if (change instanceof ComponentHierarchyChange) {
                    ComponentHierarchyChange hierarchyChange = (ComponentHierarchyChange) change;
                    ComponentModel parent = hierarchyChange.getParent();
                    if (parent != null && parent.getController() != null) {
                        parents.add(parent);
                    }
                }
            }
            return parents;
        }

        private void setDummyConnectorIds(Component component) {
            if (component instanceof AbstractClientConnector) {
                try {
                    Field connectorId = AbstractClientConnector.class
                            .getDeclaredField("connectorId");
                    String caption = component.getCaption();
                    connectorId.setAccessible(true);
                    connectorId
                            .set(component,
                                    caption != null ? caption : component
                                            .getClass().getSimpleName());
                    connectorId.setAccessible(false);
                } catch (IllegalArgumentException | IllegalAccessException
                        | NoSuchFieldException | SecurityException e) {
                    e.printStackTrace();
                }

            }
            if (component instanceof HasComponents) {
                HasComponents container = (HasComponents) component;
                for (Component childComponent : container) {
                    setDummyConnectorIds(childComponent);
                }
            } else {
                return;
            }
        }
    }

}
