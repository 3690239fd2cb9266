/*
 * Chooses a PropertyType for a component property in a fixed order. The disabled flag comes first,
 * then specific known properties matched by identity, then the property's value class, with
 * UNSUPPORTED as the final fallback. The value-class step ends in STRING for any class it does not
 * recognize.
 */
package com.vaadin.designer.intellij.properties;

import com.vaadin.designer.services.info.Property;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.ClassUtils;

/**
 * Builds a {@link PropertyType} from a {@link Property}
 */
class PropertyTypeFactory {
    private PropertyTypeFactory() {
    }

    /**
     * Order matters: an identity match, such as COLOR, wins over what the value class alone would
     * select.
     */
    static PropertyType getType(Property<Component, Serializable> property, boolean isPropertyDisabled) {
        PropertyType resultType = getPropertyType(property, isPropertyDisabled);
        if (resultType == null) {
            resultType = getPropertyTypeFromValueClass(property.getValueClass());
        }

        if (resultType == null) {
            resultType = PropertyType.UNSUPPORTED;
        }

        return resultType;
    }

    private static PropertyType getPropertyType(Property property, boolean isPropertyDisabled) {
        // The disabled flag takes precedence: a disabled NAME property gets DISABLED, not NAME.
        if (isPropertyDisabled) {
            return PropertyType.DISABLED;
        } else if (property == Properties.NAME) {
            return PropertyType.NAME;
        } else if (property == Properties.ICON || property == Properties.TAB_ICON) {
            return PropertyType.ICON;
        } else if (property == Properties.MARGIN) {
            return PropertyType.MARGIN;
        } else if (property == Properties.STYLE_NAME) {
            return PropertyType.STYLE;
        } else if (property == Properties.COMPONENT_ALIGNMENT) {
            return PropertyType.COMPONENT_ALIGNMENT;
        } else if (property == Properties.DATEFIELD_VALUE) {
            return PropertyType.DATE;
        } else if (property == Properties.COLOR) {
            return PropertyType.COLOR;
        }
        return null;
    }

    private static PropertyType getPropertyTypeFromValueClass(Class<?> valueClass) {
        // Maps primitive classes to their wrappers and returns other classes unchanged. For
        // example, long becomes Long and maps to INTEGER, and double becomes Double and maps to
        // FLOAT.
        Class<?> wrapperValueClass = ClassUtils.primitiveToWrapper(valueClass);
        if (Boolean.class.equals(wrapperValueClass)) {
            return PropertyType.BOOLEAN;
        } else if (Float.class.equals(wrapperValueClass)
                || Double.class.equals(wrapperValueClass)) {
            return PropertyType.FLOAT;
        } else if (Integer.class.equals(wrapperValueClass)
                || Long.class.equals(wrapperValueClass)) {
            return PropertyType.INTEGER;
        } else if (String.class.equals(valueClass)) {
            return PropertyType.STRING;
        } else if (valueClass.isEnum()) {
            return PropertyType.ENUM;
        } else if (Date.class.equals(valueClass)) {
            // Only exactly java.util.Date matches here; any other class, including a Date
            // subclass, reaches the STRING fallback.
            return PropertyType.DATE;
        } else {
            // Fall back to string editing for any other value class
            return PropertyType.STRING;
        }
    }
}
