package com.vaadin.designer.model;

import com.vaadin.designer.model.ComponentProperties.ComponentProperty;
import com.vaadin.designer.model.EditorModelModifier.TargetWrapper;
import com.vaadin.designer.server.ClipboardProvider;
import com.vaadin.designer.server.ComponentModelMapper;
import com.vaadin.designer.server.EditorActivatedListener;
import com.vaadin.designer.server.ExternalConnectionListener;
import com.vaadin.designer.server.ExternalConnectionModeChangeListener;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.model.vaadin.VaadinModelService;
import com.vaadin.designer.server.KeyboardActionsServiceImpl;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.annotations.SharedServiceProvider;
import com.vaadin.designer.services.clipboard.ClipboardServiceImpl;
import com.vaadin.designer.services.currenthtml5drag.impl.CurrentHtml5DragServiceImpl;
import com.vaadin.designer.services.external.ExternalConnectionServiceImpl;
import com.vaadin.designer.services.selection.SelectionServiceImpl;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.designer.services.viewport.ViewPortServiceImpl;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.ui.Component;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * The editor of one design for the Eclipse plug-in: holds the root
 * {@link ComponentModel}, the selection, the editor properties and the
 * listeners, and makes every change of the model.
 * <p>
 * Changes are collected in batches (one per operation, or one per
 * {@link #execute(Runnable, boolean)}). When a batch ends, the model is put
 * back as it was and the batch goes through three phases: the pre-change
 * listeners (which may add changes through {@link EditorModelEvent#addChange}),
 * the vetoable listeners (which may refuse the whole batch, leaving the model
 * unchanged), and then the changes are applied and the model listeners told.
 * <p>
 * External connections, clipboard, selection, the HTML5 drag and the
 * project/design names and editor activation are kept by the services of the
 * new generation. Once registered under a context path, the controller is the
 * provider of the services the editor page of that path works on.
 */
@LocalServiceProvider
public class EditorController implements ServiceFactoryProvider {

    /**
     * Where a component goes relative to a target component.
     */
    public enum TargetPosition {
        /**
         * TO puts the component into the target, as addComponent(target, className) uses it.
         */
        AFTER, BEFORE, TO
    }

    private static final Logger LOGGER = Logger
            .getLogger(EditorController.class.getCanonicalName());

    /**
     * Static: one drag service for all controllers, registered once through SharedServices, so a
     * drag from a palette reaches every editor page.
     */
    private static final CurrentHtml5DragServiceImpl HTML5_DRAG = new CurrentHtml5DragServiceImpl();

    private final ComponentModelFactory componentModelFactory = new ComponentModelFactory(
            this);
    private final ExternalConnectionServiceImpl externalConnections = new ExternalConnectionServiceImpl();
    private final ClipboardServiceImpl clipboard = new ClipboardServiceImpl();
    private final SelectionServiceImpl selection = new SelectionServiceImpl();
    private final ViewPortServiceImpl viewPort = new ViewPortServiceImpl();
    private final ServiceFactory serviceFactory = new ServiceFactory(this);

    /**
     * Copy-on-write lists let a listener add or remove listeners while being called; each event
     * goes to the list as it stood when the loop began.
     */
    private final List<EditorModelListener> modelListeners = new CopyOnWriteArrayList<EditorModelListener>();
    private final List<EditorModelListener> preModelChangeListeners = new CopyOnWriteArrayList<EditorModelListener>();
    private final List<VetoableEditorModelListener> vetoableListeners = new CopyOnWriteArrayList<VetoableEditorModelListener>();
    private final List<ThemeChangeListener> themeChangeListeners = new CopyOnWriteArrayList<ThemeChangeListener>();
    private final List<ComponentModelMapper> mappers = new CopyOnWriteArrayList<ComponentModelMapper>();

    /**
     * Theme changes made through the editor properties, undo included, reach
     * the theme listeners.
     */
    private final EditorPropertyListener themeHandler = new EditorPropertyListener() {
        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            if (event.property == EditorProperties.EditorProperty.THEME) {
                fireThemeChanged((String) event.newValue);
            }
        }
    };

    private ComponentModel root;
    private ComponentInfoService componentInfoService;
    private ComponentNameGenerator namesGenerator = new ComponentNameGenerator();
    private EditorProperties properties;
    private Handler logHandler;
    private VersionInformationProvider versionInformationProvider;

    /**
     * The changes of the open batch; null when no batch is open.
     */
    private List<ComponentChange> batch;
    /**
     * Counts nested begin calls; only the outermost end or abort closes the batch. A
     * setComponentProperty inside execute goes to depth 2 and back to 1, and nothing is committed
     * until execute ends.
     */
    private int batchDepth;

    /**
     * The changes of the batch whose pre-change listeners are running; the
     * changes they add go here.
     */
    private List<ComponentChange> preChangeBatch;

    /**
     * The context path the controller is registered under; null before.
     */
    private String contextPath;
    private DesignServices designServices;

    public EditorController() {
        this(null);
    }

    public EditorController(String projectName) {
        viewPort.setProjectName(projectName);
        serviceFactory.registerService(viewPort);
        serviceFactory.registerService(externalConnections);
        // browsers on other computers may view the design until the user allows only this one
        externalConnections.setRemoteConnectionsAllowed(true);
        serviceFactory.registerServiceImpl(VaadinModelService.class);
        serviceFactory.registerServiceImpl(KeyboardActionsServiceImpl.class);
        // Through setProperties so the theme listener is on the properties from the start.
        setProperties(EditorProperties.create());
        // Selection changes of the service reach the model listeners as component selection
        // events; the about-to-change notice is not passed on.
        selection.addSelectionListener(new SelectionService.SelectionListener() {
            @Override
            public void onSelectionAboutToChange(
                    SelectionService.SelectionEvent event) {
            }

            @Override
            public void onSelectionChange(SelectionService.SelectionEvent event) {
                ComponentSelectionEvent selectionEvent = new ComponentSelectionEvent(
                        EditorController.this, getSelectedComponent());
                for (EditorModelListener listener : modelListeners) {
                    listener.onComponentSelectionChange(selectionEvent);
                }
            }
        });
    }

    /**
     * Publishes the class name of the component dragged from a palette.
     */
    public static void setCurrentHTML5DraggedComponent(String className) {
        HTML5_DRAG.setCurrentHTML5DraggedComponent(className);
    }

    // Model

    public ComponentModel getRoot() {
        return root;
    }

    /**
     * Replaces the root of the design; a vetoed replacement is logged and
     * leaves the design as it was.
     */
    public void setRoot(ComponentModel newRoot) {
        try {
            begin();
            // The old root is removed before the new one is added, so listeners see a REMOVE then
            // an ADD in one event.
            if (root != null) {
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.REMOVE, root, null, 0));
            }
            if (newRoot != null) {
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.ADD, newRoot, null, 0));
            }
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        // On a veto commit has already put the model back, so only logging is left to do.
        try {
            end(true);
        } catch (EditorModelVetoException e) {
            LOGGER.log(Level.WARNING, "Root change veto.", e);
        }
    }

    public ComponentModelFactory getComponentModelFactory() {
        return componentModelFactory;
    }

    public ComponentInfoService getComponentInfoService() {
        return componentInfoService;
    }

    public void setComponentInfoService(ComponentInfoService componentInfoService) {
        this.componentInfoService = componentInfoService;
    }

    /**
     * The generator holding the field names used in the design.
     */
    public ComponentNameGenerator getNamesGenerator() {
        return namesGenerator;
    }

    /**
     * Adds a new component of the given class into the target.
     */
    public void addComponent(ComponentModel target, String className)
            throws InvalidHierarchyChangeException {
        addComponent(target, className, TargetPosition.TO);
    }

    /**
     * Adds a new component of the given class at the position relative to
     * the target; without a target, into the root.
     */
    public void addComponent(ComponentModel target, String className,
            TargetPosition position) throws InvalidHierarchyChangeException {
        // The model is made before the batch begins, so a class that cannot be made throws without
        // a batch being opened.
        ComponentModel component = createModel(className);
        TargetWrapper wrapper = new TargetWrapper(component,
                target == null ? root : target, position);
        begin();
        try {
            insert(component, wrapper.getParent(), wrapper.getIndex());
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        // A veto reaches the caller as an InvalidHierarchyChangeException.
        endHierarchyChange();
    }

    /**
     * Moves the component to the position relative to the target.
     */
    public void moveComponent(ComponentModel target, ComponentModel component,
            TargetPosition position) throws InvalidHierarchyChangeException {
        TargetWrapper wrapper = new TargetWrapper(component, target, position);
        // The parent is found before the removal, which detaches the component.
        ComponentModel oldParent = EditorModelUtil.getParent(component, root);
        int index = wrapper.getIndex();
        // the index counts the component itself when it moves later in the same parent
        if (oldParent == wrapper.getParent()
                && index > oldParent.indexOf(component)) {
            // E.g. moving the child at 1 to index 3 of the same parent: once it is removed, the
            // old index 3 is 2.
            index--;
        }
        begin();
        try {
            // Removed first, as insert refuses a component that is still attached; both changes
            // reach the listeners in one event.
            remove(component);
            insert(component, wrapper.getParent(), index);
        } catch (InvalidHierarchyChangeException | RuntimeException e) {
            abort();
            throw e;
        }
        endHierarchyChange();
    }

    /**
     * Removes the component from the design; a refused removal is logged. Without a component (no
     * selection) nothing is removed.
     */
    public void removeComponent(ComponentModel component) {
        if (component == null) {
            return;
        }
        // A failed removal, whether refused by the hierarchy or vetoed, is logged; any other
        // runtime error still propagates after the abort.
        try {
            begin();
            try {
                remove(component);
            } catch (InvalidHierarchyChangeException | RuntimeException e) {
                abort();
                throw e;
            }
            end(true);
        } catch (InvalidHierarchyChangeException | EditorModelVetoException e) {
            LOGGER.log(Level.WARNING, "Failed to remove component.", e);
        }
    }

    /**
     * Puts a new container of the given class in the place of the component
     * and the component into it.
     */
    public void wrapComponentWith(ComponentModel component, String className)
            throws InvalidHierarchyChangeException {
        ComponentModel wrapper = createModel(className);
        // Checked before the batch begins, so a wrapper that cannot hold components changes
        // nothing.
        if (!EditorModelModifier.canHaveChildren(this, wrapper)) {
            throw new InvalidHierarchyChangeException(
                    className + " can not contain components.");
        }
        ComponentModel parent = EditorModelUtil.getParent(component, root);
        // The index is taken before the component is removed from the parent.
        int index = parent == null ? 0 : parent.indexOf(component);
        begin();
        try {
            // The root has no parent: the wrapper takes its place as root through a REMOVE and an
            // ADD with a null parent.
            if (parent == null) {
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.REMOVE, component, null, 0));
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.ADD, wrapper, null, 0));
            } else {
                remove(component);
                insert(wrapper, parent, index);
            }
            // The component becomes the wrapper's first child; all three changes are one batch and
            // one event.
            insert(component, wrapper, 0);
        } catch (InvalidHierarchyChangeException | RuntimeException e) {
            abort();
            throw e;
        }
        endHierarchyChange();
    }

    // Clipboard

    public ClipboardProvider getClipboardProvider() {
        // A new provider on each call, handing reads and writes through to the clipboard service.
        return new ClipboardProvider() {
            @Override
            public void getClipboardContent(final ClipBoardReadyListener listener) {
                clipboard.getClipboardContent(
                        new com.vaadin.designer.services.clipboard.ClipBoardReadyListener() {
                            @Override
                            public void contentReady(byte[] content) {
                                listener.contentReady(content);
                            }
                        });
            }

            @Override
            public void setClipboardContent(byte[] content) {
                clipboard.setClipboardContent(content);
            }
        };
    }

    /**
     * Adapts the listener and provider types of this interface to those of the clipboard service.
     */
    public void setClipboardProvider(final ClipboardProvider provider) {
        clipboard.setClipboardProvider(
                new com.vaadin.designer.services.clipboard.ClipboardProvider() {
                    @Override
                    public void getClipboardContent(
                            final com.vaadin.designer.services.clipboard.ClipBoardReadyListener listener) {
                        provider.getClipboardContent(
                                new ClipboardProvider.ClipBoardReadyListener() {
                                    @Override
                                    public void contentReady(byte[] content) {
                                        listener.contentReady(content);
                                    }
                                });
                    }

                    @Override
                    public void setClipboardContent(byte[] content) {
                        provider.setClipboardContent(content);
                    }
                });
    }

    /**
     * Copies the component, as a design, to the clipboard.
     */
    public void addComponentToClipboard(ComponentModel component) {
        if (component != null) {
            clipboard.setClipboardContent(
                    componentModelFactory.serializeModel(component));
        }
    }

    /**
     * Adds the component on the clipboard into the target, or after it when
     * the target holds no components; into the root when there is no target.
     */
    public void pasteComponentTo(ComponentModel target)
            throws InvalidHierarchyChangeException {
        // An empty design takes the clipboard's component as its root.
        if (root == null) {
            replaceRootWithClipboard();
            return;
        }
        // Read before the batch begins, so an empty clipboard throws without a batch being opened.
        ComponentModel component = readClipboard();
        TargetWrapper wrapper = new TargetWrapper(component,
                target == null ? root : target, TargetPosition.TO);
        begin();
        try {
            insert(component, wrapper.getParent(), wrapper.getIndex());
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        endHierarchyChange();
    }

    /**
     * Makes the component on the clipboard the root of the design.
     */
    public void replaceRootWithClipboard() throws InvalidHierarchyChangeException {
        // setRoot logs a veto instead of throwing it.
        setRoot(readClipboard());
    }

    // Changes

    /**
     * Adds the component (back) to the parent at the index; a null parent
     * makes it the root.
     */
    public void addComponentModel(ComponentModel component,
            ComponentModel parent, int index) {
        begin();
        try {
            if (parent == null) {
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.ADD, component, null, 0));
            } else {
                insert(component, parent, index);
            }
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        // Not validated: the vetoable listeners do not see this batch and nothing can refuse it.
        endQuietly();
    }

    /**
     * Removes the component from its parent; for the root, the design
     * becomes empty.
     */
    public void removeComponentModel(ComponentModel component) {
        begin();
        try {
            // The root has no parent for remove to find, so a REMOVE with a null parent clears it.
            if (component == root) {
                perform(new ComponentHierarchyChange(this,
                        ComponentHierarchyChange.Type.REMOVE, component, null, 0));
            } else {
                remove(component);
            }
        } catch (InvalidHierarchyChangeException e) {
            abort();
            // Rethrown unchecked, as the method declares no checked exception.
            throw new IllegalArgumentException(e);
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        endQuietly();
    }

    /**
     * Sets a property of a component of the design, model-only properties
     * included.
     */
    public void setComponentModelProperty(ComponentModel component,
            ComponentProperty property, String value) {
        // Unlike setComponentProperty, an unchanged value still makes a batch, and the batch is
        // not validated.
        begin();
        perform(createPropertyChange(component, property, value));
        endQuietly();
    }

    /**
     * Sets a property of a component of the design.
     *
     * @throws EditorModelVetoException
     *             if a vetoable listener refuses the change
     */
    public void setComponentProperty(ComponentModel component,
            ComponentProperty property, String value)
            throws EditorModelVetoException {
        // Setting the value the component already has makes no batch and no event.
        if (Objects.equals(component.getProperty(property), value)) {
            return;
        }
        begin();
        perform(createPropertyChange(component, property, value));
        end(true);
    }

    /**
     * Sets a property of the component shown for a component of the design.
     */
    public void setComponentProperty(Component component,
            ComponentProperty property, String value)
            throws EditorModelVetoException {
        // The first registered mapper that shows the component gives its model.
        for (ComponentModelMapper mapper : mappers) {
            if (mapper.hasComponent(component)) {
                setComponentProperty(mapper.getModel(component), property,
                        value);
                return;
            }
        }
        throw new IllegalArgumentException(
                "The component is not shown for this design.");
    }

    public ComponentPropertyChange createPropertyChange(
            ComponentModel component, ComponentProperty property,
            String newValue) {
        // The old value is taken now; revert puts it back.
        return new ComponentPropertyChange(this, component, property,
                component.getProperty(property), newValue);
    }

    /**
     * Runs the operation as one batch: its changes reach the listeners in one
     * event.
     *
     * @param validate
     *            whether the vetoable listeners check the batch; undo and
     *            redo replay changes already accepted
     * @throws EditorModelVetoException
     *             if a vetoable listener refuses the batch, which then leaves
     *             the model as it was
     */
    public void execute(Runnable operation, boolean validate)
            throws EditorModelVetoException {
        begin();
        try {
            operation.run();
        } catch (RuntimeException e) {
            abort();
            throw e;
        }
        // An exception from the operation aborts the batch; a veto from end reaches the caller.
        end(validate);
    }

    /**
     * A change added by a pre-change listener joins the batch being
     * processed; any other change is made as its own batch.
     */
    void addChange(ComponentChange change) {
        // preChangeBatch is set only while commit runs the pre-change listeners. A joined change
        // is not applied now: the batch was reverted before those listeners and is applied in full
        // after the vetoable ones.
        if (preChangeBatch != null) {
            preChangeBatch.add(change);
        } else {
            // Any other change is its own unvalidated batch.
            begin();
            perform(change);
            endQuietly();
        }
    }

    // Selection

    @SuppressWarnings("unchecked")
    public ComponentModel getSelectedComponent() {
        SelectionService.Selection<ComponentModel> selected = selection
                .getSelection();
        return selected == null ? null : selected.get();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setSelectedComponent(ComponentModel component) {
        // The same component is not selected again, so no selection event is fired for it.
        if (component != getSelectedComponent()) {
            selection.setSelection(component == null ? null
                    : new SelectionService.Selection(component), null);
        }
    }

    // Listeners

    public void addEditorModelListener(EditorModelListener listener) {
        modelListeners.add(listener);
    }

    public void removeEditorModelListener(EditorModelListener listener) {
        modelListeners.remove(listener);
    }

    /**
     * The listener hears of each batch before it is applied and may add
     * changes to it.
     */
    public void addPreModelChangeListener(EditorModelListener listener) {
        preModelChangeListeners.add(listener);
    }

    public void removePreModelChangeListener(EditorModelListener listener) {
        preModelChangeListeners.remove(listener);
    }

    public void addVetoableComponentPropertyListener(
            VetoableEditorModelListener listener) {
        vetoableListeners.add(listener);
    }

    public void removeVetoableComponentPropertyListener(
            VetoableEditorModelListener listener) {
        vetoableListeners.remove(listener);
    }

    public void addThemeChangeListener(ThemeChangeListener listener) {
        themeChangeListeners.add(listener);
    }

    public void removeThemeChangeListener(ThemeChangeListener listener) {
        themeChangeListeners.remove(listener);
    }

    public void addEditorActivatedListener(EditorActivatedListener listener) {
        viewPort.addEditorActivatedListener(listener);
    }

    public void removeEditorActivatedListener(EditorActivatedListener listener) {
        viewPort.removeEditorActivatedListener(listener);
    }

    // Component model mappers

    public void registerComponentModelMapper(ComponentModelMapper mapper) {
        // A mapper is bound to this controller when it is registered.
        mapper.setController(this);
        mappers.add(mapper);
    }

    public void unregisterComponentModelMapper(ComponentModelMapper mapper) {
        mappers.remove(mapper);
    }

    public List<ComponentModelMapper> getComponentModelMappers() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(mappers);
    }

    // Editor properties, theme and paper

    public EditorProperties getProperties() {
        return properties;
    }

    /**
     * The theme listener moves from the old properties to the new ones; the new properties must
     * not be null.
     */
    public void setProperties(EditorProperties properties) {
        if (this.properties != null) {
            this.properties.removeEditorPropertyListener(themeHandler);
        }
        this.properties = properties;
        properties.addEditorPropertyListener(themeHandler);
    }

    /**
     * Sets the theme of the design; setting the current theme again reloads
     * it.
     */
    public void setTheme(String theme) {
        // Setting an unchanged theme would fire no property event, so the listeners are told
        // directly to reload it.
        if (Objects.equals(theme, properties.getTheme())) {
            fireThemeChanged(theme);
        } else {
            properties.setTheme(theme);
        }
    }

    public int getPaperWidth() {
        return properties.getPaperWidth();
    }

    public int getPaperHeight() {
        return properties.getPaperHeight();
    }

    public void setPaperSize(int width, int height) {
        properties.setPaperWidth(width);
        properties.setPaperHeight(height);
    }

    public void centerPaper() {
        viewPort.centerPaper();
    }

    public String getDesignName() {
        return viewPort.getDesignName();
    }

    public void setDesignName(String designName) {
        viewPort.setDesignName(designName);
    }

    public String getProjectName() {
        return viewPort.getProjectName();
    }

    // External connections

    public void addExternalConnectionListener(ExternalConnectionListener listener) {
        // adding a listener twice keeps it once
        externalConnections.removeExternalConnectionListener(listener);
        externalConnections.addExternalConnectionListener(listener);
    }

    public void removeExternalConnectionListener(
            ExternalConnectionListener listener) {
        externalConnections.removeExternalConnectionListener(listener);
    }

    public void addExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener) {
        externalConnections.addExternalConnectionModeChangeListener(listener);
    }

    public void removeExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener) {
        externalConnections.removeExternalConnectionModeChangeListener(listener);
    }

    public void incrementExternalConnectionCount() {
        externalConnections.incrementExternalConnectionCount();
    }

    public void decrementExternalConnectionCount() {
        externalConnections.decrementExternalConnectionCount();
    }

    public int getExternalConnectionCount() {
        return externalConnections.getExternalConnectionCount();
    }

    public boolean isRemoteConnectionsAllowed() {
        return externalConnections.isRemoteConnectionsAllowed();
    }

    public void setRemoteConnectionsAllowed(boolean allowed) {
        externalConnections.setRemoteConnectionsAllowed(allowed);
    }

    // Logging and versions

    public Handler getLogHandler() {
        return logHandler;
    }

    public void setLoggerHandler(Handler handler) {
        logHandler = handler;
    }

    public VersionInformationProvider getVersionInformationProvider() {
        return versionInformationProvider;
    }

    public void setVersionInformationProvider(
            VersionInformationProvider versionInformationProvider) {
        this.versionInformationProvider = versionInformationProvider;
    }

    // Services of the editor page

    @Override
    public String getServiceFactoryId() {
        // The context path, so null until registerServices; parseHtml reads on services of its own
        // while it is null.
        return contextPath;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    /**
     * Serves the design to the editor page of the context path: registers the
     * services of the page under the path, with a design model of the design
     * kept in step with the component models.
     */
    public void registerServices(String contextPath) {
        // Set first: getServiceFactoryId returns it, and DesignServices looks up the page's
        // services by it.
        this.contextPath = contextPath;
        // The shared services are registered once for all controllers.
        SharedServices.register();
        ServiceFactory.registerServiceFactoryProvider(this);
        // Made last, as its constructor looks up services registered under the context path.
        designServices = new DesignServices();
    }

    /**
     * Removes the services registered by {@link #registerServices(String)}.
     */
    public void unregisterServices() {
        if (designServices != null) {
            designServices.dispose();
            designServices = null;
        }
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }

    /**
     * The id the editor page's design model has for the component; null
     * before the services are registered.
     */
    public DesignComponentId getDesignComponentId(ComponentModel component) {
        return designServices == null ? null : designServices.ids.get(component);
    }

    /**
     * The component of the editor page's design model id; null before the
     * services are registered.
     */
    public ComponentModel getComponentModel(DesignComponentId id) {
        return designServices == null ? null : designServices.models.get(id);
    }

    // Batches

    private void begin() {
        // Only the outermost begin opens a new list of changes.
        if (batchDepth++ == 0) {
            batch = new ArrayList<ComponentChange>();
        }
    }

    /**
     * Ends a failed operation: the outermost one puts the model back.
     */
    private void abort() {
        // A nested abort only lowers the depth; the outermost one puts the model back.
        if (--batchDepth == 0) {
            List<ComponentChange> changes = batch;
            batch = null;
            revert(changes);
        }
    }

    private void end(boolean validate) throws EditorModelVetoException {
        if (--batchDepth == 0) {
            // The batch is cleared before commit, so an operation started by a listener opens a
            // batch of its own.
            List<ComponentChange> changes = batch;
            batch = null;
            commit(changes, validate);
        }
    }

    private void endQuietly() {
        try {
            end(false);
        } catch (EditorModelVetoException e) {
            // not validated, so never vetoed
            throw new IllegalStateException(e);
        }
    }

    private void endHierarchyChange() throws InvalidHierarchyChangeException {
        try {
            end(true);
        } catch (EditorModelVetoException e) {
            throw new InvalidHierarchyChangeException(e.getMessage(), e);
        }
    }

    private void commit(List<ComponentChange> changes, boolean validate)
            throws EditorModelVetoException {
        // An empty batch fires no events.
        if (changes.isEmpty()) {
            return;
        }
        // The changes were made as they were performed; putting the model back lets the pre-change
        // and vetoable listeners see it as it was before the batch.
        revert(changes);
        preChangeBatch = changes;
        try {
            EditorModelEvent preEvent = createEvent(changes);
            for (EditorModelListener listener : preModelChangeListeners) {
                listener.onModelChanged(preEvent);
            }
        } finally {
            preChangeBatch = null;
        }
        if (validate) {
            EditorModelEvent vetoableEvent = createEvent(changes);
            try {
                for (VetoableEditorModelListener listener : vetoableListeners) {
                    listener.vetoableChange(vetoableEvent);
                }
            } catch (EditorModelVetoException e) {
                // On a veto nothing is applied; the names are rebuilt from the model as it was,
                // dropping names taken during the batch.
                updateNames();
                throw e;
            }
        }
        // Applied in order, changes added by the pre-change listeners included.
        for (ComponentChange change : changes) {
            apply(change);
        }
        updateNames();
        // A selected component the batch removed is unselected before the model listeners hear of
        // the batch.
        if (getSelectedComponent() != null
                && !EditorModelUtil.hasComponent(this, getSelectedComponent())) {
            setSelectedComponent(null);
        }
        EditorModelEvent event = createEvent(changes);
        for (EditorModelListener listener : modelListeners) {
            listener.onModelChanged(event);
        }
    }

    private EditorModelEvent createEvent(List<ComponentChange> changes) {
        if (changes.size() == 1) {
            return new EditorModelEvent(this, changes.get(0));
        }
        return new EditorModelEvent(this, changes);
    }

    /**
     * Makes the change in the model at once, so later changes of the batch
     * see it, and records it.
     */
    private void perform(ComponentChange change) {
        // Applied at once so later steps of the batch see it, then recorded for revert and commit.
        apply(change);
        batch.add(change);
    }

    private void insert(ComponentModel component, ComponentModel parent,
            int index) {
        if (component.isAttached()) {
            throw new IllegalArgumentException(
                    "The component is already in a design.");
        }
        perform(new ComponentHierarchyChange(this,
                ComponentHierarchyChange.Type.ADD, component, parent,
                index < 0 ? parent.getChildrenCount() : index));
    }

    private void remove(ComponentModel component)
            throws InvalidHierarchyChangeException {
        if (root == null) {
            throw new InvalidHierarchyChangeException("The design is empty.");
        }
        // Parent and index are taken before the removal so revert can put the component back where
        // it was.
        ComponentModel parent = EditorModelUtil.getParent(component, root);
        int index = parent == null ? -1 : parent.indexOf(component);
        // Unlike perform, the removal is made by EditorModelModifier.hierarchyRemove and only
        // recorded afterwards.
        EditorModelModifier.hierarchyRemove(this, component);
        component.setController(null);
        batch.add(new ComponentHierarchyChange(this,
                ComponentHierarchyChange.Type.REMOVE, component, parent, index));
    }

    private void apply(ComponentChange change) {
        if (change instanceof ComponentPropertyChange) {
            ComponentPropertyChange propertyChange = (ComponentPropertyChange) change;
            change.getComponent().setProperty(propertyChange.getProperty(),
                    propertyChange.getNewValue());
        } else {
            ComponentHierarchyChange hierarchyChange = (ComponentHierarchyChange) change;
            if (hierarchyChange.getType() == ComponentHierarchyChange.Type.ADD) {
                attach(hierarchyChange);
            } else {
                detach(hierarchyChange);
            }
        }
    }

    private void revert(List<ComponentChange> changes) {
        // Undone in reverse order, so each change is undone on the state it left.
        for (int i = changes.size() - 1; i >= 0; i--) {
            ComponentChange change = changes.get(i);
            if (change instanceof ComponentPropertyChange) {
                ComponentPropertyChange propertyChange = (ComponentPropertyChange) change;
                change.getComponent().setProperty(propertyChange.getProperty(),
                        propertyChange.getOldValue());
            } else {
                ComponentHierarchyChange hierarchyChange = (ComponentHierarchyChange) change;
                if (hierarchyChange.getType() == ComponentHierarchyChange.Type.ADD) {
                    detach(hierarchyChange);
                } else {
                    attach(hierarchyChange);
                }
            }
        }
    }

    private void attach(ComponentHierarchyChange change) {
        ComponentModel component = change.getComponent();
        // A null parent stands for the root.
        if (change.getParent() == null) {
            root = component;
        } else {
            change.getParent().addChild(component, change.getIndex());
        }
        component.setController(this);
    }

    private void detach(ComponentHierarchyChange change) {
        ComponentModel component = change.getComponent();
        if (change.getParent() == null) {
            root = null;
        } else {
            change.getParent().removeChild(component);
        }
        component.setController(null);
    }

    /**
     * Rebuilds the field names in use from the design.
     */
    private void updateNames() {
        // A fresh generator each time, so names of removed components are free again.
        namesGenerator = new ComponentNameGenerator();
        if (root != null) {
            addNames(root);
        }
    }

    private void addNames(ComponentModel component) {
        namesGenerator.addName(component.getProperty(VaadinComponentProperties.NAME));
        for (ComponentModel child : component.getChildComponents()) {
            addNames(child);
        }
    }

    private ComponentModel createModel(String className)
            throws InvalidHierarchyChangeException {
        try {
            ComponentModel component = componentModelFactory.create(className);
            // The factory gives null for a class it cannot make a model of.
            if (component == null) {
                throw new InvalidHierarchyChangeException(
                        "Can not create component " + className);
            }
            return component;
        } catch (ClassNotFoundException | InstantiationException
                | IllegalAccessException e) {
            throw new InvalidHierarchyChangeException(
                    "Can not create component " + className, e);
        }
    }

    /**
     * Reads the component on the clipboard, with field names made unique in
     * this design.
     */
    private ComponentModel readClipboard() throws InvalidHierarchyChangeException {
        // The content is read right after the call: a provider that answers later leaves it null,
        // and the clipboard counts as empty.
        final byte[][] content = new byte[1][];
        clipboard.getClipboardContent(
                new com.vaadin.designer.services.clipboard.ClipBoardReadyListener() {
                    @Override
                    public void contentReady(byte[] clipboardContent) {
                        content[0] = clipboardContent;
                    }
                });
        ComponentModel component = null;
        if (content[0] != null) {
            component = componentModelFactory.unserializeModel(content[0]);
        }
        if (component == null) {
            throw new InvalidHierarchyChangeException(
                    "The clipboard holds no component.");
        }
        // Each name goes through the generator, which records it and gives the name to use in this
        // design.
        makeNamesUnique(component);
        return component;
    }

    private void makeNamesUnique(ComponentModel component) {
        String name = component.getProperty(VaadinComponentProperties.NAME);
        if (name != null) {
            component.setProperty(VaadinComponentProperties.NAME,
                    namesGenerator.addName(name));
        }
        for (ComponentModel child : component.getChildComponents()) {
            makeNamesUnique(child);
        }
    }

    private void fireThemeChanged(String theme) {
        for (ThemeChangeListener listener : themeChangeListeners) {
            listener.themeChanged(theme);
        }
    }

    /**
     * The shared services of the editor pages: the HTML5 drag the palettes
     * publish.
     */
    @SharedServiceProvider
    private static final class SharedServices implements ServiceFactoryProvider {

        /**
         * One instance for all controllers, made and registered only in the synchronized register.
         */
        private static SharedServices instance;

        private final ServiceFactory factory = new ServiceFactory(this);

        private SharedServices() {
            factory.registerService(HTML5_DRAG);
        }

        static synchronized void register() {
            if (instance == null) {
                instance = new SharedServices();
                ServiceFactory.registerServiceFactoryProvider(instance);
            }
        }

        @Override
        public String getServiceFactoryId() {
            // A fixed id, the same for every controller.
            return SharedServices.class.getName();
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return factory;
        }
    }

    /**
     * The editor page works on a design model and a selection of its
     * components: each change of the component models is read into the design
     * model as a design, each change of the design model into the component
     * models, and the selections and editor properties follow each other. The
     * two trees stand for one design, so a component is found in the other
     * tree at the same position.
     */
    private final class DesignServices extends EditorModelAdapter implements
            DesignModelChangeListener, SelectionService.SelectionListener,
            ThemeChangeListener {

        /**
         * The page's own copy of the editor properties, kept in step with them both ways by the
         * two handlers below.
         */
        private final PropertiesProvider designProperties = com.vaadin.designer.services.viewport.EditorProperties
                .create();
        private final DesignModel model;
        private final SelectionService<DesignComponentId> designSelection;
        private final Map<DesignComponentId, ComponentModel> models = new HashMap<DesignComponentId, ComponentModel>();
        /**
         * Keyed by identity, so two equal component models at different places keep their own ids.
         */
        private final Map<ComponentModel, DesignComponentId> ids = new IdentityHashMap<ComponentModel, DesignComponentId>();

        /**
         * Set while one side is read into the other, so the change does not
         * come back.
         */
        private boolean syncing;

        private final EditorPropertyListener propertyHandler = new EditorPropertyListener() {
            @Override
            public void onEditorPropertyChange(EditorPropertyEvent event) {
                designProperties.setProperty(
                        EditorProperty.valueOf(event.property.name()),
                        event.newValue);
            }
        };

        private final com.vaadin.designer.services.viewport.EditorPropertyListener designPropertyHandler = new com.vaadin.designer.services.viewport.EditorPropertyListener() {
            @Override
            public void onEditorPropertyChange(
                    com.vaadin.designer.services.viewport.EditorPropertyEvent event) {
                // Matched by constant name; a page property with no counterpart is left out.
                for (EditorProperties.EditorProperty property : EditorProperties.EditorProperty
                        .values()) {
                    if (property.name().equals(event.getProperty().name())) {
                        properties.setProperty(property, event.getNewValue(),
                                null);
                    }
                }
            }
        };

        @SuppressWarnings("unchecked")
        DesignServices() {
            // All properties and namespaces are copied before the view port is given the copy.
            for (EditorProperties.EditorProperty property : EditorProperties.EditorProperty
                    .values()) {
                designProperties.setProperty(
                        EditorProperty.valueOf(property.name()),
                        properties.getPropertyValue(property));
            }
            for (Map.Entry<String, String> namespace : properties
                    .getNamespaces().entrySet()) {
                designProperties.addNamespace(namespace.getKey(),
                        namespace.getValue());
            }
            viewPort.setProperties(designProperties);
            designProperties.addEditorPropertyListener(designPropertyHandler);
            properties.addEditorPropertyListener(propertyHandler);
            addThemeChangeListener(this);

            // The design model starts from the design of the current root.
            model = new DesignModel(new VaadinDesignModelSource(contextPath,
                    IOUtils.toInputStream(DesignConverterUtil.toHtml(root,
                            EditorController.this), StandardCharsets.UTF_8),
                    false));
            ((ModelService<DesignModel>) ServiceFactory.getService(contextPath,
                    ModelService.class)).setModel(model);
            // Listening starts only once the page's model service holds the design model.
            model.addChangeListener(this);
            mapComponents();
            designSelection = ServiceFactory.getService(contextPath,
                    SelectionService.class);
            designSelection.addSelectionListener(this);
            addEditorModelListener(this);
            // The current selection is pushed to the page at once.
            selectInDesign();
        }

        void dispose() {
            removeEditorModelListener(this);
            designSelection.removeSelectionListener(this);
            model.removeChangeListener(this);
            removeThemeChangeListener(this);
            properties.removeEditorPropertyListener(propertyHandler);
            designProperties.removeEditorPropertyListener(designPropertyHandler);
        }

        // the component models changed: the design model reads the design

        @Override
        public void onModelChanged(EditorModelEvent editorChange) {
            // A change read from the page is not sent back to it.
            if (syncing) {
                return;
            }
            syncing = true;
            try {
                String html = DesignConverterUtil.toHtml(root, EditorController.this);
                // Namespaces are copied after toHtml, which may add the prefixes of the project's
                // own components to the properties.
                for (Map.Entry<String, String> namespace : properties
                        .getNamespaces().entrySet()) {
                    designProperties.addNamespace(namespace.getKey(),
                            namespace.getValue());
                }
                model.refreshAndNotify(new DesignSourceChange(html));
                // The pairs are rebuilt from the refreshed design model before the selection is
                // pushed to the page.
                mapComponents();
                selectInDesign();
            } finally {
                syncing = false;
            }
        }

        @Override
        public void onComponentSelectionChange(
                ComponentSelectionEvent selectionChanged) {
            if (syncing) {
                return;
            }
            syncing = true;
            try {
                selectInDesign();
            } finally {
                syncing = false;
            }
        }

        // the design model changed: the component models read the design

        @Override
        public void onModelChanged(DesignModelEvent event) {
            if (syncing) {
                return;
            }
            DesignModelReadAccess access = event.getReadAccess();
            // The path of the page's selection is taken before setRoot replaces the component
            // models.
            List<Integer> selected = null;
            SelectionService.Selection<DesignComponentId> selection = designSelection
                    .getSelection();
            if (selection != null) {
                selected = getPath(models.get(selection.get()));
            }
            syncing = true;
            try {
                ComponentModel newRoot = DesignConverterUtil.parseHtml(
                        access.serialize(), EditorController.this);
                // The model events of setRoot return at once from onModelChanged while syncing is
                // set.
                setRoot(newRoot);
                mapComponents(access.getRoot());
                // the page's selected component where the change kept it (a move), else the
                // component now at its place; the page selects it too
                ComponentModel kept = selection == null ? null : models.get(selection.get());
                setSelectedComponent(kept != null ? kept : getComponent(newRoot, selected));
                selectInDesign();
            } finally {
                syncing = false;
            }
        }

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }

        @Override
        public void onSelectionChange(SelectionService.SelectionEvent event) {
            if (syncing) {
                return;
            }
            SelectionService.Selection<?> selection = event.getSelection();
            syncing = true;
            try {
                setSelectedComponent(selection == null ? null : models
                        .get(selection.get()));
            } finally {
                syncing = false;
            }
        }

        @Override
        public void themeChanged(String themeName) {
            // A null theme is ignored.
            if (themeName != null) {
                designProperties.setTheme(themeName);
                ServiceFactory.<ThemeService> getService(contextPath,
                        ThemeService.class).refreshTheme();
            }
        }

        /**
         * Selects in the design model the component selected in the
         * component models.
         */
        private void selectInDesign() {
            // A component with no pair in the design model clears the page's selection.
            DesignComponentId selected = getSelectedComponent() == null ? null
                    : ids.get(getSelectedComponent());
            designSelection.setSelection(selected == null ? null
                    : new SelectionService.Selection<DesignComponentId>(
                            selected), null);
        }

        private void mapComponents() {
            model.invoke(new DesignModelReadOperation() {
                @Override
                public void execute(DesignModelReadAccess access) {
                    mapComponents(access.getRoot());
                }
            });
        }

        /**
         * Pairs the components of the two trees by their positions.
         */
        private void mapComponents(DesignComponent designRoot) {
            models.clear();
            ids.clear();
            // An empty tree on either side leaves both maps empty.
            if (designRoot != null && root != null) {
                map(designRoot, root);
            }
        }

        private void map(DesignComponent designComponent, ComponentModel component) {
            models.put(designComponent.getId(), component);
            ids.put(component, designComponent.getId());
            // Extra children on either side stay unpaired.
            int count = Math.min(designComponent.getChildrenCount(),
                    component.getChildrenCount());
            for (int i = 0; i < count; i++) {
                map(designComponent.getChild(i), component.getChild(i));
            }
        }

        private List<Integer> getPath(ComponentModel component) {
            if (component == null) {
                return null;
            }
            LinkedList<Integer> path = new LinkedList<Integer>();
            // The path runs from the root down: a component that is child 0 of the root's child 2
            // gives [2, 0].
            for (ComponentModel parent = component.getParent(); parent != null; parent = parent
                    .getParent()) {
                path.addFirst(parent.indexOf(component));
                component = parent;
            }
            // A component not under the current root gives no path.
            return component == root ? path : null;
        }

        private ComponentModel getComponent(ComponentModel from,
                List<Integer> path) {
            if (path == null) {
                return null;
            }
            ComponentModel component = from;
            for (int index : path) {
                // A path running past the new tree's children gives null.
                if (component == null || index >= component.getChildrenCount()) {
                    return null;
                }
                component = component.getChild(index);
            }
            return component;
        }
    }
}
