package com.vaadin.designer.model;

import static com.vaadin.designer.model.VaadinComponentProperties.ABSOLUTE_POSITION;
import static com.vaadin.designer.model.VaadinComponentProperties.ALIGNMENT;
import static com.vaadin.designer.model.VaadinComponentProperties.EXPAND_RATIO;
import static com.vaadin.designer.model.VaadinComponentProperties.GRIDLAYOUT_COLUMN;
import static com.vaadin.designer.model.VaadinComponentProperties.GRIDLAYOUT_EXPAND_COLUMN;
import static com.vaadin.designer.model.VaadinComponentProperties.GRIDLAYOUT_EXPAND_ROW;
import static com.vaadin.designer.model.VaadinComponentProperties.GRIDLAYOUT_ROW;
import static com.vaadin.designer.model.VaadinComponentProperties.HEIGHT;
import static com.vaadin.designer.model.VaadinComponentProperties.SPLITPANEL_COMPONENT_POSITION;
import static com.vaadin.designer.model.VaadinComponentProperties.TAB_CAPTION;
import static com.vaadin.designer.model.VaadinComponentProperties.TAB_ICON;
import static com.vaadin.designer.model.VaadinComponentProperties.WIDTH;

import com.vaadin.designer.model.ComponentProperties.ComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ComponentPropertyType;
import com.vaadin.designer.server.ComponentModelMapper;
import com.vaadin.designer.server.ComponentsList;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.SingleComponentContainer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to control the serialization/unserialization of the
 * component model. It is also used to create component model tree from live
 * vaadin components, synchronize live components with an existing
 * ComponentModel instance, and instantiate a new component model from a class
 * name.
 */
public class ComponentModelFactory {

    /**
     * The order here is the order in which the properties are applied. GRIDLAYOUT_COLUMN appears
     * twice, so it is applied twice.
     */
    private static final ComponentProperty[] PARENT_PROPERTIES_TO_UPDATE = {
            ABSOLUTE_POSITION, ALIGNMENT, EXPAND_RATIO, TAB_CAPTION, TAB_ICON,
            GRIDLAYOUT_COLUMN, GRIDLAYOUT_ROW, GRIDLAYOUT_COLUMN,
            GRIDLAYOUT_EXPAND_COLUMN, GRIDLAYOUT_EXPAND_ROW,
            SPLITPANEL_COMPONENT_POSITION };

    /**
     * EditorController instance to which models created by this factory will be
     * associated with.
     */
    private final EditorController controller;

    /**
     * Tracks the latest model this factory has created for each component; entries do not keep
     * components alive.
     */
    private final Map<Component, ComponentModel> models = new WeakHashMap<Component, ComponentModel>();

    public ComponentModelFactory(EditorController controller) {
        this.controller = controller;
    }

    /**
     * Writes a <code>ComponentModel</code> to a byte array.
     *
     * @param model
     *            the model to serialize
     * @return a byte array that contains the serialized model
     */
    public byte[] serializeModel(ComponentModel model) {

        // The model is stored as HTML encoded in UTF-8; unserializeModel decodes it with the same
        // charset.
        String html = DesignConverterUtil.toHtml(model, controller);
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Synchronize the model with the current state of the given component tree.
     *
     * @param component
     *            the component for which to synchronize the model
     * @param model
     *            the model to update
     */
    public static void synchComponentWithModel(Component component,
            ComponentModel model) {
        // The parent layout is updated before clearProperties runs in extractComponentProperties,
        // so it reads the layout values the model held before the sync.
        updateParentLayout(component, model);
        extractComponentProperties(component, model);
    }

    /**
     * Creates a <code>ComponentModel</code> tree from a byte array.
     *
     * @param modelBytes
     *            the byte array that is deserialized.
     * @return the unserialized model
     */
    public ComponentModel unserializeModel(byte[] modelBytes) {
        String serializedModel = new String(modelBytes, StandardCharsets.UTF_8);
        ComponentModel model = DesignConverterUtil.parseHtml(serializedModel,
                controller);

        return model;
    }

    /**
     * Updates the parent layout for the given component based on its reference
     * ComponentModel instance.
     *
     * @param component
     * @param model
     */
    public static void updateParentLayout(Component component,
            ComponentModel model) {

        for (ComponentProperty componentProperty : PARENT_PROPERTIES_TO_UPDATE) {
            String value = model.getProperty(componentProperty);
            // Values that are unset or do not apply to this component's parent are skipped.
            if (value == null
                    || !componentProperty.isApplicable(component)) {
                continue;
            }
            try {
                componentProperty.setValueFromString(component, value);
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Can't set "
                        + componentProperty.getProperty() + " to " + value, e);
            }
        }
    }

    /**
     * Extracts the properties for a component from the component itself.
     *
     * @param component
     * @param model
     */
    private static void extractComponentProperties(Component component,
            ComponentModel model) {

        model.clearProperties();

        for (ComponentProperty property : ComponentProperties
                .getProperties(component)) {
            if (property.getType() == ComponentPropertyType.MODEL_ONLY) {
                continue;
            }
            Object value = property.getValue(component);

            // A null live value is replaced by the property's default, so each extracted property
            // gets a value in the model.
            if (value == null) {
                property.setInModel(model,
                        property.getDefaultValue(component));
            } else {
                property.setInModel(model, value);
            }
        }
    }

    private static Logger getLogger() {
        return Logger.getLogger(ComponentModelFactory.class.getCanonicalName());
    }

    /**
     * Creates a <code>ComponentModel</code> from the give component. Recurses
     * to all child components as well.
     *
     * @param component
     *            the component to create a model from.
     * @return a model corresponding to the components
     */
    public ComponentModel create(Component component) {
        // A placeholder is unwrapped, so the model describes the component it wraps rather than
        // the placeholder itself.
        if (component instanceof EmptyContainerPlaceHolder) {
            EmptyContainerPlaceHolder placeHolder = (EmptyContainerPlaceHolder) component;
            component = placeHolder.getInstance();
        }
        // Calling this again for the same component replaces the previously recorded model.
        if (models.containsKey(component)) {
            models.remove(component);
        }
        ComponentModel cm = new ComponentModel();
        extractComponentProperties(component, cm);
        cm.setClassName(ComponentModelMapper.getComponentClassName(component));

        // check child components
        if (component instanceof SingleComponentContainer) {
            Component child = ((SingleComponentContainer) component).getContent();
            // Layout placeholders and empty content produce no child model.
            if (child == null || child instanceof LayoutPlaceHolder) {
                // nop
            } else {
                ComponentModel cmNested = create(child);
                cm.addChild(cmNested);
            }
        } else if (!(component instanceof CustomComponent) &&
                component instanceof ComponentContainer) {
            ComponentContainer container = (ComponentContainer) component;

            Iterator<Component> componentIterator = container.iterator();
            while (componentIterator.hasNext()) {
                Component child = componentIterator.next();
                if (child instanceof LayoutPlaceHolder) {
                    continue;
                }
                ComponentModel cmNested = create(child);
                if (cmNested != null) {
                    cm.addChild(cmNested);
                }
            }
        }

        // The component is recorded only after its children, so a failure partway through leaves
        // the parent unrecorded.
        models.put(component, cm);
        return cm;
    }

    /**
     * Creates a new <code>ComponentModel</code> for a component identified by
     * the fully qualified class name.
     *
     * @param className
     *            the component class name
     * @return the component model corresponding to the component
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public ComponentModel create(String className) throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {
        return create(className, null);
    }

    /**
     * Creates a new <code>ComponentModel</code> for a component identified by
     * the fully qualified class name.
     *
     * @param className
     *            the component class name
     * @param defaultProperties
     *            the default properties to add to the model
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public ComponentModel create(String className,
            Map<ComponentProperty, String> defaultProperties)
            throws IllegalAccessException, InstantiationException {
        Component component = ComponentModelMapper
                .createEditableComponent(className, controller);
        // Returns null when no editable component can be created for the class name.
        if (component != null) {
            ComponentModel model = create(component);
            // Defaults are set directly, bypassing the controller, so they cannot be vetoed, and
            // they overwrite the extracted values.
            setModelDefaultProperties(model, defaultProperties);
            return model;
        }
        return null;
    }

    /**
     * Creates a new <code>ComponentModel</code> for a container component
     * identified by the fully qualified class name.
     * <p>
     * Core container components get a full width and height by default.
     *
     * @param className
     * @return the component model
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public ComponentModel createRoot(String className)
            throws IllegalAccessException, InstantiationException {

        Map<ComponentProperty, String> defaults = null;

        // Only core containers get the 100% by 100% default size; other components keep their own
        // size.
        if (ComponentsList.isComponentClassInCoreAndHasComponents(className)) {
            defaults = new HashMap<ComponentProperty, String>();
            defaults.put(WIDTH, "100%");
            defaults.put(HEIGHT, "100%");
        }

        return create(className, defaults);
    }

    /**
     * Adds default properties to the given {@link ComponentModel}.
     *
     * @param componentModel
     * @param defaultProperties
     */
    private void setModelDefaultProperties(ComponentModel componentModel,
            Map<ComponentProperty, String> defaultProperties) {
        if (defaultProperties == null) {
            return;
        }
        for (Entry<ComponentProperty, String> entry : defaultProperties.entrySet()) {
            componentModel.setProperty(entry.getKey(), entry.getValue());
        }
    }
}
