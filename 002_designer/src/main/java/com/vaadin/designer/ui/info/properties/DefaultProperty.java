/*
 * Describes one named component property and reads or writes it by reflection through bean-style
 * accessor names. The getter is "is" or "get" plus the capitalized name, and the setter is "set"
 * plus the capitalized name. setValue accepts text, null or typed values. It chooses between
 * applying the default, validating the text with the parser registered for the value class,
 * parsing it, and assigning the value directly. Method lookups go through one static cache shared
 * by all properties, which is bounded in size. Enum value classes expose their constants as the
 * accepted values and options.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

public class DefaultProperty<T extends Component, V> implements Property<T, V> {

    /**
     * Only primitive classes are listed, with char counted as numeric. A boxed class such as
     * Integer therefore gets no zero default from determineDefaultValue.
     */
    private static final List<Class<?>> NUMERIC_TYPES = Arrays.<Class<?>> asList(
            char.class, byte.class, short.class, int.class, long.class,
            float.class, double.class);

    /**
     * The third constructor argument true makes the map access-ordered, so each get moves an entry
     * to the end. After a put grows the map past 1000 entries, the least recently used entry is
     * evicted. 500 is only the initial capacity.
     */
    private static final Map<String, Method> propertyMethodCache = Collections
            .synchronizedMap(new LinkedHashMap<String, Method>(500, 0.75f,
                    true) {

                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<String, Method> eldest) {
                    if (size() > 1000) {
                        return true;
                    }
                    return false;
                }
            });

    /**
     * Upper-cases only the first character of the name, e.g. "caption" becomes "Caption".
     */
    protected final String capitalizedName;
    private final Class<T> componentClass;
    /**
     * Not final because the four-argument constructor overwrites it after delegating with a null
     * default.
     */
    private V defaultValue;
    /**
     * Null when the value class is not an enum, and getOptions relies on that to return null.
     */
    private final List<V> enumAcceptedValues;
    private final String getterName;
    private final String name;
    private final String setterName;
    private final Class<V> valueClass;
    /**
     * May be null; validate then accepts every value, and determineDefaultValue gives no numeric
     * default.
     */
    private PropertyValueParser<V> parser;

    private final double weight;

    public DefaultProperty(String name, Class<V> valueClass) {
        this(name, valueClass, 0);
    }

    public DefaultProperty(String name, Class<V> valueClass, double weight) {
        this(name, (Class<T>) Component.class, valueClass, weight);
    }

    public DefaultProperty(String name, Class<V> valueClass, V defaultValue) {
        this(name, valueClass, defaultValue, 0);
    }

    public DefaultProperty(String name, Class<V> valueClass, V defaultValue,
            double weight) {
        this(name, (Class<T>) Component.class, valueClass, defaultValue, weight);
    }

    public DefaultProperty(String name, Class<T> componentClass,
            Class<V> valueClass) {
        this(name, componentClass, valueClass, 0);
    }

    /**
     * Delegates with a null default, then derives one from the value class: false for primitive
     * boolean, the parsed "0" for a primitive number that has a parser, otherwise null.
     */
    public DefaultProperty(String name, Class<T> componentClass,
            Class<V> valueClass, double weight) {
        this(name, componentClass, valueClass, null, weight);

        this.defaultValue = determineDefaultValue(valueClass);

    }

    public DefaultProperty(String name, Class<T> componentClass,
            Class<V> valueClass, V defaultValue) {
        this(name, componentClass, valueClass, defaultValue, 0);
    }

    public DefaultProperty(String name, Class<T> componentClass,
            Class<V> valueClass, V defaultValue, double weight) {
        this.name = name;
        this.componentClass = componentClass;
        this.valueClass = valueClass;
        // The parser is set here, before the four-argument constructor calls
        // determineDefaultValue, which needs it for numeric defaults.
        this.parser = ParserFactory.getInstance().getParser(valueClass);
        this.defaultValue = defaultValue;
        this.weight = weight;

        this.capitalizedName = StringUtils.capitalize(name);
        // For example, name "visible" with Boolean gives "isVisible", while name "caption" with
        // String gives "getCaption"; the setter is always "set" plus the capitalized name.
        getterName = (valueClass == boolean.class || valueClass == Boolean.class ? "is"
                : "get") + capitalizedName;
        setterName = "set" + capitalizedName;

        if (valueClass.isEnum()) {
            // The constants are copied in declaration order into a list that cannot be changed.
            final V[] enumConstants = valueClass.getEnumConstants();
            final List<V> values = new ArrayList<>(enumConstants.length);
            Collections.addAll(values, enumConstants);
            enumAcceptedValues = Collections.<V> unmodifiableList(values);
        } else {
            enumAcceptedValues = null;
        }
    }

    private static boolean isPrimitiveBoolean(Class<?> type) {
        // Only primitive boolean qualifies; a Boolean value class gets no false default.
        if (type == Boolean.TYPE) {
            return true;
        }
        return false;
    }

    private static boolean isPrimitiveNumber(Class<?> type) {
        return NUMERIC_TYPES.contains(type);
    }

    public Iterable<V> getAcceptedValues() {
        return enumAcceptedValues;
    }

    @Override
    public Class<T> getComponentClass() {
        return componentClass;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public V getValue(T component) {
        try {
            // If no getter is found the lookup yields null, and the resulting NullPointerException
            // is wrapped like any other failure.
            return (V) getGetterMethod(component).invoke(component);
        } catch (Exception e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public boolean isParentProperty() {
        return false;
    }

    @Override
    public boolean isValid(Component component) {
        try {
            // Checks the component's runtime class, then whether both accessors exist. A missing
            // accessor makes the lookup return null, which gives false, and any exception also
            // gives false.
            return componentClass.isAssignableFrom(component.getClass())
                    && getGetterMethod(component) != null
                    && getSetterMethod(component) != null;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setValue(T component, Serializable value) {
        // Empty text or null means "reset" when a default exists. For example, "" on a primitive
        // boolean property sets false.
        if (((null == value) || "".equals(value))
                && (getDefaultValue() != null)) {
            setInternalValue(component, getDefaultValue());

        } else if ((null == value)
                || (value instanceof String && String.class
                        .equals(getValueClass()))) {
            // Null with no default, or text for a String property, is validated and then set as
            // is. Null reaches the setter as a single null argument.
            validateAndSet(component, value);

        } else if (value instanceof String) {
            // Text for any other value class is validated and parsed; text that fails validation
            // is dropped without an error.
            validateParseAndSet(component, value);

        } else if (ClassUtils.isAssignable(value.getClass(), getValueClass())) {
            setInternalValue(component, (V) value);

        } else {
            throw new IllegalArgumentException(String.format(
                    "Unknown value type. Supported class %s, got value %s.",
                    getValueClass(), value));
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("Property [").append(getName()).append("]")
                .toString();
    }

    public PropertyValidationResult validate(String value) {
        // Text the parser can't read fails with "Invalid value" plus the text. Readable text is
        // parsed and passed to validateTyped, which subclasses may make stricter.
        if ((getParser() != null)) {
            if (getParser().canParse(value)) {
                return validateTyped(getParser().parse(value));
            } else {
                return new PropertyValidationResult(false,
                        new StringBuilder("Invalid value ").append(value)
                                .toString());
            }
        }
        return new PropertyValidationResult(true);
    }

    public double getWeight() {
        return weight;
    }

    /**
     * The name split into words, e.g. "Component alignment" for componentAlignment.
     */
    @Override
    public String getDisplayName() {
        // splitByCharacterTypeCamelCase also splits at digits, e.g. "width100" becomes "Width
        // 100".
        return StringUtils.capitalize(StringUtils.join(
                StringUtils.splitByCharacterTypeCamelCase(name), ' ')
                .toLowerCase());
    }

    /**
     * The name of the property as it stands in the design.
     */
    @Override
    public String getTooltip() {
        return name;
    }

    @Override
    public boolean isValidClass(Class<? extends T> componentClass) {
        try {
            // Works on a class rather than an instance. The setter must accept the value class,
            // and the getter must take no arguments.
            return this.componentClass.isAssignableFrom(componentClass)
                    && findMethod(componentClass, getGetterName()) != null
                    && findMethod(componentClass, getSetterName(),
                            valueClass) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Text is validated as {@link #validate(String)} does; other values must be of the value
     * class.
     */
    @Override
    public PropertyValidationResult validate(T component, Serializable value) {
        if (value == null || value instanceof String) {
            // A null value is cast to String and validated as text.
            return validate((String) value);
        }
        if (ClassUtils.isAssignable(value.getClass(), getValueClass())) {
            return validateTyped((V) value);
        }
        return new PropertyValidationResult(false, new StringBuilder(
                "Invalid value ").append(value).toString());
    }

    /**
     * The accepted values with their text as label, in their order; null when any value goes.
     */
    @Override
    public Map<V, String> getOptions() {
        Iterable<V> values = getAcceptedValues();
        if (values == null) {
            return null;
        }
        // LinkedHashMap keeps the order of the accepted values, e.g. enum declaration order, and
        // each label is the value's string form.
        Map<V, String> options = new LinkedHashMap<V, String>();
        for (V value : values) {
            options.put(value, String.valueOf(value));
        }
        return options;
    }

    protected PropertyValidationResult validateTyped(V value) {
        return new PropertyValidationResult(true);
    }

    protected void setInternalValue(T component, V value) {
        try {
            if (value == null) {
                // A one-element array holding null makes invoke call the setter with a single null
                // argument.
                getSetterMethod(component).invoke(component, new Object[1]);
            } else {
                getSetterMethod(component).invoke(component, value);
            }
        } catch (Exception e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }

    protected Method getGetterMethod(Component component)
            throws NoSuchMethodException {
        // The getter is found on the component's runtime class and takes no parameters.
        return findMethod(component.getClass(), getGetterName());
    }

    protected String getGetterName() {
        return getterName;
    }

    protected Method getSetterMethod(Component component)
            throws NoSuchMethodException {
        // MethodUtils.getMatchingAccessibleMethod accepts an accessible setter whose parameter
        // type is compatible with the value class, not only an exact match.
        return findMethod(component.getClass(), getSetterName(), valueClass);
    }

    protected String getSetterName() {
        return setterName;
    }

    protected PropertyValueParser<V> getParser() {
        return parser;
    }

    protected final static Method findMethod(Class<?> clazz, String methodName,
            Class<?>... args) throws NoSuchMethodException {
        // cache key: class name followed by method name
        String key = clazz.getName() + methodName;
        Method cachedMethod = propertyMethodCache.get(key);
        // A failed lookup stores null, which reads back as a miss, so it is retried on every call.
        if (cachedMethod == null) {
            cachedMethod = MethodUtils.getMatchingAccessibleMethod(clazz,
                    methodName, args);
            propertyMethodCache.put(key, cachedMethod);
        }
        return cachedMethod;
    }

    private void validateParseAndSet(T component, Serializable value) {
        PropertyValidationResult validationResult = validate((String) value);
        if (validationResult.isSuccess()) {
            // The parser's result may be null, e.g. FloatParser turns empty text into null, and
            // the setter then receives null.
            V parsedValue = parser.parse((String) value);
            setInternalValue(component, parsedValue);
        }
    }

    private void validateAndSet(T component, Serializable value) {
        PropertyValidationResult validationResult = validate((String) value);
        if (validationResult.isSuccess()) {
            // The text is passed unchanged; this path is used only for null or for String value
            // classes.
            setInternalValue(component, (V) value);
        }
    }

    private V determineDefaultValue(Class<V> valueClass) {
        if (isPrimitiveBoolean(valueClass)) {
            return ((V) Boolean.FALSE);
        }

        if (isPrimitiveNumber(valueClass) && parser != null) {
            return (parser.parse("0"));
        }
        return null;
    }

    /**
     * The message reads e.g. "Failed to get caption for Button", using the component's simple
     * class name.
     */
    protected static class CannotGetValueException extends RuntimeException {

        public CannotGetValueException(Object component, String property,
                Throwable cause) {
            super(new StringBuilder("Failed to get ").append(property)
                    .append(" for ").append(component.getClass().getSimpleName())
                    .toString(), cause);
        }
    }

    protected static class CannotSetValueException extends RuntimeException {

        public CannotSetValueException(Object component, String property,
                Object value, Throwable cause) {
            // The message includes the value's string form, e.g. "Failed to set width to 5 for
            // Label".
            super(new StringBuilder("Failed to set ").append(property)
                    .append(" to ").append(value).append(" for ")
                    .append(component.getClass().getSimpleName()).toString(),
                    cause);
        }
    }
}
