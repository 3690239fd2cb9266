/*
 * Static helpers that read and change component properties in a DesignModel. Each read runs inside
 * a DesignModelReadOperation passed to model.invoke, and its answer is copied out through a
 * MutableObject because the anonymous callback cannot return a value. Writes go through
 * Property.invoke, except a GridLayout child's grid position, which goes through
 * GridLayoutPosition.invoke. Name values are made unique before they are written.
 * hasPropertyChangeEvent lets callers check whether a model event holds any property change.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.ModelPropertyValidationResult;
import com.vaadin.designer.model.extension.GridLayoutPosition;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.ui.GridLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Util to the new Property API.
 *
 */
public class PropertyUtil {

    /**
     * Private constructor so the class cannot be instantiated; every member is static.
     */
    private PropertyUtil() {
    }

    /**
     * Invokes a DesignChange to toggles (a.k.a Generate When Empty) of a
     * property.
     *
     * @param componentId
     *            Id of the component of affected property
     * 
     * @return value of the property after toggle will be done
     * @throws DesignInvalidChangeException
     *             if change is invalid
     */
    public static String toggleName(final DesignComponentId componentId) throws DesignInvalidChangeException {
        DesignModel model = componentId.getModel();
        // The new name is computed in a separate read before the write. When the current name is
        // not blank, getToggledName returns null, so null is passed as the new value.
        final String name = getToggledName(componentId);
        String nameProperty = Properties.NAME.getName();
        Property.invoke(model, componentId, nameProperty, name);
        return name;
    }

    /**
     * Utility to provide the value Property#toggleName would toggle to
     * 
     * @param componentId
     *            Id of component for which, generate a Name
     * @return a String to be used after the toggle is invoked.
     */
    public static String getToggledName(final DesignComponentId componentId) {

        // The result starts as null and is set only when the current name is blank. For example, a
        // name of "" yields a generated unique name, while "button1" yields null.
        final MutableObject<String> result = new MutableObject<>(null);
        DesignModel model = componentId.getModel();
        model.invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                String nameProperty = Properties.NAME.getName();
                String value = ((String) component.getPropertyValue(nameProperty));
                if (StringUtils.isBlank(value)) {
                    result.setValue(NameProperty.generateUniqueValue(component));
                }
            }
        });
        return result.getValue();
    }

    public static void setPropertyValue(DesignComponentId componentId, String name, Serializable value)
            throws DesignInvalidChangeException {

        // A null id makes the call a silent no-op rather than an error.
        if (componentId == null) {
            return;
        }

        DesignModel model = componentId.getModel();
        // The position property is routed to GridLayoutPosition only when the parent is a
        // GridLayout. Under any other parent, the same name falls through to the generic
        // Property.invoke.
        if (isGridLayoutPosition(name, componentId)) {
            GridLayoutPosition.invoke(model, componentId, value);
        } else {
            Property.invoke(model, componentId, name, fixValueIfNameProperty(componentId, name, value));
        }
    }

    private static Serializable fixValueIfNameProperty(final DesignComponentId componentId, String name,
            final Serializable value) {

        // Only a non-empty value for the name property is adjusted. A null or empty name, or any
        // other property, passes through unchanged. Short-circuiting means the String cast runs
        // only for the name property.
        if (!name.equals(Properties.NAME.getName()) || StringUtils.isEmpty((String) value)) {
            return value;
        }

        DesignModel model = componentId.getModel();
        final MutableObject<Serializable> result = new MutableObject<>();
        model.invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent component = access.getComponent(componentId);
                // The requested name is the base for generateUniqueValue, and its return value is
                // written instead of the raw input.
                result.setValue(NameProperty.generateUniqueValue(component, (String) value));
            }
        });
        return result.getValue();
    }

    public static Serializable getPropertyValue(final DesignComponentId componentId, final String propertyName) {
        final MutableObject<Serializable> result = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                DesignComponent designComponent = access.getComponent(componentId);
                // Returns null when the id does not resolve to a component in the model.
                result.setValue(designComponent == null ? null : designComponent.getPropertyValue(propertyName));
            }
        });
        return result.getValue();
    }

    public static ModelPropertyValidationResult validate(final DesignComponentId componentId, final String name,
            final Serializable value) {

        // Names are never rejected here, because setPropertyValue adjusts a requested name to a
        // unique one instead.
        if (name.equals(Properties.NAME.getName())) {
            return ModelPropertyValidationResult.SUCCESS;
        }

        final MutableObject<ModelPropertyValidationResult> result = new MutableObject<>();
        componentId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModelReadAccess access) {
                // Validation is delegated to the component itself, inside the read operation.
                result.setValue(access.getComponent(componentId).validate(name, value));
            }
        });
        return result.getValue();
    }

    private static boolean isGridLayoutPosition(String name, DesignComponentId componentId) {
        DesignComponentId parentId = ModelUtil.getParent(componentId);
        final String gridLayoutClassName = GridLayout.class.getName();
        // A null parent, as for a top-level component, counts as not being inside a GridLayout.
        final boolean isGridLayoutParent = parentId != null
                && ModelUtil.getComponentClassName(parentId).equals(gridLayoutClassName);
        return isGridLayoutParent && Properties.GRIDLAYOUT_POSITION.getName().equals(name);
    }

    public static boolean hasPropertyChangeEvent(DesignModelEvent event) {
        // Returns at the first DesignChangeProperty found. An event with no changes gives false.
        for (DesignChange change : event.getChanges()) {
            if (change instanceof DesignChangeProperty) {
                return true;
            }
        }
        return false;
    }
}
