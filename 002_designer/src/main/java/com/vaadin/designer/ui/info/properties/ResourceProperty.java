package com.vaadin.designer.ui.info.properties;

import com.google.common.base.Strings;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.server.ConnectorResource;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.converters.DesignResourceConverter;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Can be used for all resources that are handled by the
 * DesignResourceConverter.
 * <p>
 * These resources appear in the design as strings in an url like format and as Resources as the value.
 *
 * @param <T>
 */
public class ResourceProperty<T extends Component> extends DefaultProperty<T, String> {

    /**
     * Constructor
     * @param name
     */
    public ResourceProperty(String name) {
        super(name, String.class);
    }

    /**
     * Constructor
     * @param name
     * @param weight
     */
    public ResourceProperty(String name, double weight) {
        super(name, String.class, weight);
    }

    /**
     * Constructor
     * @param name
     * @param componentClass
     */
    public ResourceProperty(String name, Class componentClass) {
        super(name, componentClass, String.class);
    }

    /**
     * Constructor
     * @param name
     * @param componentClass
     * @param weight
     */
    public ResourceProperty(String name, Class componentClass, double weight) {
        super(name, componentClass, String.class, weight);
    }

    /**
     * Constructor
     * @param name
     * @param componentClass
     * @param valueClass
     * @param weight
     */
    public ResourceProperty(String name, Class componentClass, Class valueClass, double weight) {
        super(name, componentClass, valueClass, weight);
    }

    /**
     * Sets the property value as a string via the component setter and the proper converter.
     * @param component
     * @param value property value as a string
     *
     */
    @Override
    public void setValue(T component, Serializable value) {
        try {
            if (value == null) {
                // A single-element array passes one null argument to clear the resource, which a
                // null varargs array would not do.
                getSetterMethod(component).invoke(component, new Object[1]);
            } else {
                // Blank or whitespace-only strings yield null and clear the property; malformed
                // URIs throw IllegalArgumentException.
                Resource resource = getResource((String) value);
                if (resource == null) {
                    getSetterMethod(component).invoke(component, new Object[1]);
                } else {
                    MethodUtils.invokeMethod(component, getSetterName(),
                            resource);
                }
            }
        } catch (Exception e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }

    /**
     * Gets the property value as a string via the component getter and the proper converter.
     * @param component
     * @return property value as a string
     *
     */
    @Override
    public String getValue(T component) {
        try {
            Resource value = (Resource) getGetterMethod(component).invoke(
                    component);
            return getResourceString(value);
        } catch (Exception e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    @Override
    protected Method getGetterMethod(Component element)
            throws NoSuchMethodException {
        return MethodUtils.getMatchingAccessibleMethod(element.getClass(),
                getGetterName(), new Class[] {});
    }

    @Override
    protected Method getSetterMethod(Component element)
            throws NoSuchMethodException {
        // Set property should already do type conversion if needed so simply
        // search for the correct setter
        if (getValueClass() == String.class) {
            // For a String property, the component setter that takes a Resource is looked up,
            // because the value is converted first.
            return MethodUtils.getMatchingAccessibleMethod(element.getClass(),
                    getSetterName(), new Class[] { Resource.class });
        } else {
            return MethodUtils.getMatchingAccessibleMethod(element.getClass(),
                    getSetterName(), new Class[] { getValueClass() });
        }
    }

    /**
     * Accepts values without a scheme separator; values with "://" need both
     * a scheme and a path.
     */
    @Override
    public PropertyValidationResult validate(String value) {
        int sep = value.indexOf("://");
        if (sep == -1) {
            return new PropertyValidationResult(true);
        }
        String scheme = value.substring(0, sep);
        String pathInfo = value.substring(sep + "://".length());
        if (scheme.isEmpty() || pathInfo.isEmpty()) {
            return new PropertyValidationResult(false, String.format(
                    "\"%s\" is not a valid source URI.", value));
        }
        return new PropertyValidationResult(true);

    }

    public static Resource getResource(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // The value is trimmed before conversion, so surrounding whitespace is ignored.
        String href = value.trim();
        if (Strings.isNullOrEmpty(href)) {
            return null;
        }
        try {
            return new DesignResourceConverter().convertToModel(href,
                    Resource.class, null);
        } catch (Converter.ConversionException e) {
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a valid source URI.", value), e);
        }
    }

    public static String getResourceString(Resource value) {
        // A ConnectorResource has no string form for the design, so it reads as null, the same as
        // an unset value.
        if (value != null && !(value instanceof ConnectorResource)) {
            return new DesignResourceConverter().convertToPresentation(value,
                    String.class, null);
        } else {
            return null;
        }
    }

}
