package com.vaadin.designer.server;

import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentModelFactory;
import com.vaadin.designer.model.ComponentProperties;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.PropertyValueException;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.designer.ui.info.ComponentInfo;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.SingleComponentContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

/**
 * ComponentModelMapper is responsible for taking a component model tree and
 * converting it to a vaadin component model and doing reverse operation as
 * well.
 *
 */
public class ComponentModelMapper {

    private static final Logger LOGGER = Logger
            .getLogger(ComponentModelMapper.class.getCanonicalName());

    /**
     * Maps an unwrapped container instance to the placeholder that stands in for it while it has
     * no children. Lookups by the real instance are redirected to the placeholder's model entry.
     */
    private Map<Component, EmptyContainerPlaceHolder> component2PlaceholderContainer = new HashMap<>();

    /**
     * Reverse of modelComponentMap. A model may have several keys here after a replacement, which
     * is why removeModel scans every entry.
     */
    private final Map<Component, ComponentModel> componentModelMap = new HashMap<>();

    /**
     * Stays null until setController is called. Creating editable components or looking up info
     * with initialization dereferences it.
     */
    private EditorController controller;
    private final Map<ComponentModel, Component> modelComponentMap = new HashMap<>();

    private final AbstractEditorUI ui;

    /**
     * Creates a new ComponentModelMapper instance.
     */
    public ComponentModelMapper() {
        // A mapper built this way has no hosting UI, so getUI returns null. copy() creates its
        // mappers like this.
        this(null);
    }

    /**
     * Creates a new ComponentModelMapper instance.
     *
     * @param ui
     *            the ui that hosts the mapper
     */
    public ComponentModelMapper(AbstractEditorUI ui) {
        this.ui = ui;
    }

    /**
     * Creates an editable component based on the FQCN, the model and the
     * controller.
     *
     * @param componentClassName
     *            the component FQCN
     * @param model
     *            the model
     * @param controller
     *            the EditorController
     * @return the matching component
     * @throws InstantiationException
     *             thrown if instantiation fails
     * @throws IllegalAccessException
     *             thrown if instantiation fails
     */
    public static Component createEditableComponent(
            String componentClassName, ComponentModel model,
            EditorController controller)
            throws InstantiationException, IllegalAccessException {
        Component component = null;
        Class<? extends Component> editableClass = ComponentsList
                .getEditableClassForRealClass(componentClassName);
        // The info is looked up only when an editable class exists. Otherwise it is null and the
        // controller must still be non-null.
        ComponentInfo<Component> info = getInfo(controller, editableClass,
                componentClassName);
        if (editableClass != null) {
            component = ComponentInitializer.initializeComponent(editableClass,
                    model, info);
        } else {
            // Classes with no editable counterpart are created directly from the name. This can
            // give null, and that null is returned to the caller.
            component = ComponentInitializer.createComponent(componentClassName);
            if (component != null) {
                ComponentInitializer.initializeComponent(component, info);
            }
        }
        return component;
    }

    /**
     * Creates an editable component based on the FQCN and the controller.
     *
     * @param componentClassName
     *            the component FQCN
     * @param controller
     *            the EditorController
     * @return the matching component
     * @throws InstantiationException
     *             thrown if instantiation fails
     * @throws IllegalAccessException
     *             thrown if instantiation fails
     */
    public static Component createEditableComponent(
            String componentClassName, EditorController controller)
            throws InstantiationException, IllegalAccessException {
        return createEditableComponent(componentClassName, null,
                controller);
    }

    /**
     * Returns the class name of a (possibly editable) component.
     *
     * @param component
     *            the component or it's placeholder
     * @return the component FQCN
     */
    public static String getComponentClassName(Component component) {
        Class<?> clazz = component.getClass();
        // A placeholder reports the class of the container it wraps, so the model keeps the real
        // class name and not the placeholder's.
        if (component instanceof EmptyContainerPlaceHolder) {
            clazz = ((EmptyContainerPlaceHolder) component).getInstance()
                    .getClass();
        }
        // Add-ons report their own recorded class name. That name takes precedence over any class
        // or alias lookup.
        if (component instanceof GenericAddon) {
            return ((GenericAddon) component).getAddonClassName();
        }
        // An alias class is reported under the class named in its annotation, the reverse of the
        // lookup in ComponentsList.
        if (clazz.isAnnotationPresent(AliasComponent.class)) {
            return clazz.getAnnotation(AliasComponent.class).value().getName();
        }
        return clazz.getName();
    }

    /*
     * Creates a deep copy of given parent component without its parent
     * reference (the parent reference of the given component is restored
     * afterwards). Returns null if the component cannot be serialized.
     */
    private static Component copyParent(Component parent) {
        // Detaching before cloning keeps serialization from following the parent link and copying
        // the whole surrounding tree. The finally block reattaches the original even when cloning
        // fails.
        HasComponents removedParent = parent.getParent();
        try {
            parent.setParent(null);
            return (Component) SerializationUtils.clone(parent);
        } catch (SerializationException e) {
            return null;
        } finally {
            parent.setParent(removedParent);
        }
    }

    /**
     * Tries to create an editable component of given model using client data and
     * the models properties.
     *
     * @param model
     *            model to create component of
     * @param controller
     *            the controller associated with the property
     * @return newly created component
     * @throws InstantiationException
     *             thrown if instantiation fails
     * @throws IllegalAccessException
     *             thrown if instantiation fails
     */
    private static Component createEditableComponent(ComponentModel model,
            EditorController controller)
            throws InstantiationException, IllegalAccessException {
        return createEditableComponent(model.getClassName(), model, controller);
    }

    /*
     * Tries to find index of given component in given parent container. Method
     * has to iterate over all components in given parent container.
     *
     * Returns -1 if component was not found in given parent container.
     */
    private static int getComponentIndex(final Component component,
            final HasComponents parent) {
        int i = 0;
        // Identity comparison is used, so an equal but distinct instance is not a match.
        for (final Component child : parent) {
            if (child == component) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /*
     * Returns component info registered in controller for an editable class.
     */
    private static ComponentInfo<Component> getInfo(EditorController controller,
            Class<? extends Component> editableClass,
            String componentFqn) {
        // This is dereferenced before the null check on editableClass, so a null controller fails
        // even for classes that are not editable.
        ComponentInfoService componentInfoService = controller
                .getComponentInfoService();
        if (editableClass != null) {
            return (ComponentInfo) componentInfoService.getInfo(editableClass);
        } else {
            return null;
        }
    }

    /*
     * Returns component info register in controller using a component FQCN.
     */
    private static ComponentInfo<Component> getInfo(EditorController controller,
            String componentFqn) {
        return getInfo(controller, ComponentsList.getEditableClassForRealClass(componentFqn), componentFqn);
    }

    /**
     * Clears all registered components and models.
     */
    public void clear() {
        componentModelMap.clear();
        modelComponentMap.clear();
        component2PlaceholderContainer.clear();
    }

    /**
     * Creates a copy of the component of the given model and a new mapper
     * holding the copied components mapped to the given model tree.
     *
     * @param parentModel
     *            model to create copy of
     * @return copy of mapper
     */
    public ComponentModelMapper copy(ComponentModel parentModel) {
        // If the subtree cannot be serialized, parent is null and fillMapper then maps null to
        // parentModel.
        Component parent = copyParent(getComponent(parentModel));
        ComponentModelMapper mapper = new ComponentModelMapper();
        // Copied children are matched to models by their position among the original container's
        // children. The clone keeps the same child order, so index i in the original is index i in
        // the copy.
        mapper.fillMapper(this, parentModel, parent);
        return mapper;
    }

    /**
     * Creates editable component and all its children.
     *
     * @param model
     *            model to construct components for
     * @return editable
     */
    public Component createEditableComponent(final ComponentModel model) {
        return createEditableComponent(model, true);
    }

    /**
     * Creates an editable component for given model. If the model has children,
     * they are also created and added to the new component. The children will
     * be mapped to their models.
     *
     * @param model
     *            model of component to create
     * @param createChildren
     *            <code>true</code> to create child components, false not to
     * @return newly created editable component described by given model or
     *         <code>null</code> if creation failed
     */
    public Component createEditableComponent(final ComponentModel model,
            boolean createChildren) {
        Component component = null;
        try {
            component = createEditableComponent(model, controller);
            // The component is made inert so that clicks in the designer do not trigger its own
            // behaviour.
            if (component instanceof AbstractComponent) {
                ComponentInitializer
                        .preventInteractionWithComponent((AbstractComponent) component);
            }
            if (component instanceof EmptyContainerPlaceHolder) {
                EmptyContainerPlaceHolder containerPlaceholder = (EmptyContainerPlaceHolder) component;
                // The real instance is registered against its placeholder first, so later lookups
                // by the instance resolve to the placeholder's model.
                component2PlaceholderContainer.put(
                        containerPlaceholder.getInstance(),
                        containerPlaceholder);
            }
            // A model with children cannot be shown as an empty placeholder, so the wrapped
            // container is used and its redirect entry is dropped again.
            if (component instanceof EmptyContainerPlaceHolder
                    && model.getChildrenCount() > 0) {
                EmptyContainerPlaceHolder containerPlaceholder = (EmptyContainerPlaceHolder) component;
                component = containerPlaceholder.getInstance();
                component2PlaceholderContainer.remove(component);
            }
            // The component must be registered before the children are built.
            // updateComponentFromModel and setComponentProperties find the model through this map.
            componentModelMap.put(component, model);
            modelComponentMap.put(model, component);
            if (createChildren) {
                updateComponentFromModel(component);
            } else {
                // No children - just set properties
                setComponentProperties(component);
            }
        } catch (InstantiationException | IllegalAccessException
                | PropertyValueException e) {
            // If creation fails the error is only logged. The method then returns null, or the
            // partly set up component if properties failed.
            LOGGER.log(Level.SEVERE, "Failed to create editable component.", e);
        }
        return component;
    }

    /**
     * Creates native (not editable) component and all its children tree.
     *
     * @param model
     *            model to create child components of
     * @return newly created native component related to given model
     */
    public Component createInitializedNativeComponent(ComponentModel model) {
        return createNativeComponent(model, true);
    }

    /**
     * Creates a native vaadin ui component and registers model-component to the
     * underlying data structure. Does not ensure that components can be created
     * successfully or if the components are compatible with the system. Native
     * components are normally used with the editable layouts.
     *
     * @see #createEditableComponent(ComponentModel)
     *
     * @param model
     *            the model to create component for
     * @return newly created component of model or <code>null</code> if creation
     *         failed.
     */
    public Component createNativeComponent(ComponentModel model) {
        return createNativeComponent(model, false);
    }

    /**
     * Returns a component matching to the given componentModel. Components in
     * mapper are initialized by calling #createEditableComponent or
     * createNativeComponent
     *
     * @param model
     *            the model to return the component for
     * @return an existing component registered in mapper or <code>null</code>
     */
    public Component getComponent(ComponentModel model) {
        return modelComponentMap.get(model);
    }

    /**
     * Returns component model associated with given component.
     *
     * @param component
     *            component to return model for
     * @return component model associated with component
     */
    public ComponentModel getModel(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null");
        }
        // Returns null for layout placeholders and for components that were never registered. Null
        // is rejected only at the argument itself.
        return getComponentModel(component, controller);
    }

    /**
     * Returns the ui that hosts the mapper.
     *
     * @return the ui that hosts the mapper
     */
    public AbstractEditorUI getUI() {
        return ui;
    }

    /**
     * Checks if the mapper has the component.
     *
     * @return true if it has
     */
    public boolean hasComponent(Component component) {
        ComponentModel cm = null;
        // real components are linked to their component model but these are
        // placeholders with an empty container
        // so let's have a different behavior
        EmptyContainerPlaceHolder containerPlaceholder = component2PlaceholderContainer
                .get(component);
        // For a wrapped container, membership is decided by the placeholder's entry and not by the
        // container's own entry.
        if (containerPlaceholder != null) {
            cm = componentModelMap.get(containerPlaceholder);
        } else {
            cm = componentModelMap.get(component);
        }
        if (cm != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the mapper has the model.
     *
     * @return true if it has
     */
    public boolean hasComponentModel(ComponentModel model) {
        if (getComponent(model) != null) {
            return true;
        }
        return false;
    }

    /**
     * Removes a component model and the components mapped to it from the
     * mapping structure
     *
     * @param model
     *            model to be removed
     * */
    public void removeModel(ComponentModel model) {
        // Only the current component of the model is removed from the forward map. Every component
        // still mapped to the model is then collected from the reverse map.
        modelComponentMap.remove(model);
        // Keys are collected first because removing them while iterating keySet would throw
        // ConcurrentModificationException.
        List<Component> componentsToRemove = new LinkedList<>();
        for (Component component : componentModelMap.keySet()) {
            if (componentModelMap.get(component) == model) {
                componentsToRemove.add(component);
            }
        }
        for (Component component : componentsToRemove) {
            componentModelMap.remove(component);
            component2PlaceholderContainer.remove(component);
        }
    }

    /**
     * Replaces a component with a placeholder. It makes sure if being it is
     * called on a placeholder replacement (with a component) or vice versa, the
     * whole mapping is consistent.
     *
     * @param component
     *            the component to be replaced
     * @param containerPlaceholder
     *            the replacement placeholder
     * @return the existing model (of the component)
     */
    public ComponentModel replaceComponentWithPlaceholder(Component component,
            EmptyContainerPlaceHolder containerPlaceholder) {
        // The redirect must exist before the swap, so that lookups by the original component reach
        // the placeholder's model afterwards.
        component2PlaceholderContainer.put(component, containerPlaceholder);
        return replaceComponent(component, containerPlaceholder);
    }

    /**
     * Replaces a placeholder with a component. It makes sure if being it is
     * called on a placeholder replacement (with a component) or vice versa, the
     * whole mapping is consistent.
     *
     * @param containerPlaceholder
     *            the replacement placeholder
     * @param component
     *            the component to be replaced
     * @return the existing model (of the component/placeholder)
     */
    public ComponentModel replacePlaceholderWithComponent(
            EmptyContainerPlaceHolder containerPlaceholder,
            Component component) {
        // The redirect is dropped because the component now holds the model entry directly again.
        component2PlaceholderContainer.remove(component);
        return replaceComponent(containerPlaceholder, component);
    }

    /**
     * Sets the editor controller used to look up component info.
     */
    public void setController(EditorController controller) {
        this.controller = controller;
    }

    /**
     * Updates the component from it's model. Properties are updated and all
     * children removed and added as specified by model. Existing children are
     * replaced with new instances.
     *
     * @param component
     *            component to update
     * @throws PropertyValueException
     *             thrown if a property cannot be set on the component because
     *             its value is illegal
     */
    public void updateComponentFromModel(Component component) throws PropertyValueException {
        // All existing children are dropped and rebuilt from the model. Old child components are
        // not reused, and their map entries are not removed here.
        ComponentModel cm = removeChildren(component);
        // The target is taken from the model, so a placeholder argument resolves to whatever
        // component is currently mapped to its model.
        Component target = getComponent(cm);
        setComponentProperties(target);
        for (ComponentModel nestedModel : cm.getChildComponents()) {
            // Recurses through createEditableComponent with children. A failed child gives null,
            // which is still passed to the container.
            Component nestedComponent = createEditableComponent(nestedModel);
            if (target instanceof ComponentContainer) {
                ((ComponentContainer) target).addComponent(nestedComponent);
            } else if (target instanceof SingleComponentContainer) {
                ((SingleComponentContainer) target)
                        .setContent(nestedComponent);
            } else {
                // A model with children on a non-container is rejected. This happens only after
                // the children were already removed and the properties set.
                throw new IllegalArgumentException(
                        "Cannot add components to a non-container");
            }
            // Syncing runs after the child is attached, presumably so layout-dependent properties
            // see the parent. Order matters for correctness here.
            ComponentModelFactory.synchComponentWithModel(nestedComponent,
                    nestedModel);
        }
    }

    /*
     * Tries to create a component using the class name and, if needed,
     * properties. The initialize parameter tells if a component must be
     * initialized.
     *
     * @param model the model to create component for
     * @param initialize must the component be initialized (for real component)
     * @return newly created component of model or null if creation failed.
     */
    private Component createNativeComponent(ComponentModel model,
            boolean initialize) {
        String className = model.getClassName();
        Component component = null;
        try {
            // Native creation never gives null: a class it can't make becomes a GenericAddon.
            component = ComponentInitializer.createComponent(className);
            componentModelMap.put(component, model);
            modelComponentMap.put(model, component);

            setComponentProperties(component, model, initialize);

            for (ComponentModel nestedModel : model.getChildComponents()) {
                Component child = createNativeComponent(nestedModel,
                        initialize);
                // Children of non-container components are built and registered but never
                // attached.
                if (component instanceof ComponentContainer) {
                    ((ComponentContainer) component).addComponent(child);
                } else if (component instanceof SingleComponentContainer) {
                    ((SingleComponentContainer) component).setContent(child);
                }
                ComponentModelFactory.updateParentLayout(child,
                        nestedModel);
            }
            return component;
        } catch (PropertyValueException e) {
            LOGGER.log(Level.WARNING, "Can't create native component.", e);
        }
        return component;
    }

    /*
     * Fills this mapper with the copied components, matching them by index to
     * the components of the given original mapper.
     */
    private void fillMapper(ComponentModelMapper mapper,
            ComponentModel parentModel, Component parent) {
        // Runs on the new, empty mapper. The argument named mapper is the original that the copy
        // is matched against.
        componentModelMap.put(parent, parentModel);
        modelComponentMap.put(parentModel, parent);

        if (parent instanceof HasComponents) {
            HasComponents container = (HasComponents) parent;
            HasComponents originalContainer = (HasComponents) mapper
                    .getComponent(parentModel);
            for (int i = 0; i < parentModel.getChildrenCount(); i++) {
                ComponentModel componentModel = parentModel.getChild(i);
                // Returns null when the original child is missing from its container (index -1).
                // That null is then mapped recursively.
                Component component = getComponent(container, getComponentIndex(
                        mapper.getComponent(componentModel), originalContainer));
                fillMapper(mapper, componentModel, component);
            }
        }
    }

    /*
     * Returns HasComponent child at given index for given parent.
     */
    // TODO: HasComponents shouldn't be used in generic code since it can
    // contain
    // SingleComponent
    private Component getComponent(final HasComponents parent,
            final int index) {
        int i = 0;
        for (Component child : parent) {
            // An index of -1 or an index past the last child returns null.
            if (index == i) {
                return child;
            }
            i++;
        }
        return null;
    }

    /*
     * Returns the component model of a component. This method handles the
     * specific for real component placed in a container by using placeholders.
     */
    private ComponentModel getComponentModel(Component component,
            EditorController controller) {
        ComponentModel cm = null;
        // Layout placeholders never carry a model, so they are excluded before the map lookups.
        if (component instanceof LayoutPlaceHolder) {
            return null;
        }
        // real components are linked to their component model but these are
        // placeholders with an empty container
        // so let's have a different behavior
        EmptyContainerPlaceHolder containerPlaceholder = component2PlaceholderContainer
                .get(component);
        if (containerPlaceholder != null) {
            cm = componentModelMap.get(containerPlaceholder);
        } else {
            cm = componentModelMap.get(component);
        }
        return cm;
    }

    private ComponentModel removeChildren(Component component) {
        ComponentModel model = getModel(component);
        if (component instanceof ComponentContainer) {
            ComponentContainer container = (ComponentContainer) component;
            // The children's mappings stay in the maps. Only their attachment is removed.
            container.removeAllComponents();
        } else if (component instanceof SingleComponentContainer) {
            ((SingleComponentContainer) component).setContent(null);
        }
        return model;
    }

    private ComponentModel replaceComponent(Component oldComponent,
            Component newComponent) {
        // If oldComponent is unmapped this yields null, and null then becomes a key in
        // modelComponentMap.
        ComponentModel componentModel = componentModelMap
                .remove(oldComponent);

        componentModelMap.put(newComponent, componentModel);
        modelComponentMap.put(componentModel, newComponent);
        return componentModel;
    }

    /*
     * Sets properties values on component.
     */
    private void setComponentProperties(Component component)
            throws PropertyValueException {
        ComponentModel model = getModel(component);
        setComponentProperties(component, model, false);
    }

    /*
     * Sets properties values on component and initialize component if
     * initialize parameter is true.
     */
    private void setComponentProperties(Component component,
            ComponentModel model, boolean initialize)
                    throws PropertyValueException {
        if (initialize) {
            ComponentInfo<Component> info = getInfo(controller, model.getClassName());
            if (info != null) {
                ComponentInitializer.initializeComponent(component, info);
            }
        }
        // The keys are copied, so a property setter that changes the model does not break the
        // iteration.
        Set<ComponentProperties.ComponentProperty> properties = new HashSet<>(
                model.getProperties().keySet());
        for (ComponentProperties.ComponentProperty property : properties) {
            // Properties that do not apply to this component type are skipped silently.
            if (property.isApplicable(component)) {
                String value = model.getProperty(property);
                property.setValueFromString(component, value);
            }
        }
    }
}
