/*
 * Holds a static registry of editable component properties, each of which reads and writes one
 * named property on a UI component by reflection, using "get", "set" or "is" plus the capitalised
 * property name. Each subclass turns a string into the setter's parameter type and adapts what the
 * getter returns. The static initializer fills the registry once from the
 * VaadinComponentProperties constants, and getProperties filters it either by applicability to a
 * component or by property type. An EmptyContainerPlaceHolder is unwrapped to its wrapped instance
 * for applicability checks and getters, while setters run on the wrapped instance first and then,
 * best effort, on the placeholder itself. Equality uses subclass, name, type and valid base class,
 * so registering an equal property twice has no effect.
 */
package com.vaadin.designer.model;

import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Supported property editor modes for certain properties of some components
 */
public class ComponentProperties implements Serializable {

	/**
	 * Editor mode carried by every ComponentProperty; setInModel rejects MODEL_ONLY, and
	 * PARAMETERLESS is the mode of ParameterlessComponentProperty.
	 */
	public static enum ComponentPropertyType implements Serializable {
		BOOLEAN,
		COLOR,
		ENUM,
		INTEGER,
		LAYOUT,
		MODEL_ONLY,
		OBJECT,
		PARAMETERLESS,
		RESOURCE,
		STRING
	}

	/**
	 * Calls a no-argument method named like the setter and ignores the string value; because
	 * isApplicable returns false, getProperties(Component) never lists it, and getValue always
	 * throws.
	 */
	public static class ParameterlessComponentProperty extends ComponentProperty {

		public ParameterlessComponentProperty(String property) {
			super(property, ComponentPropertyType.PARAMETERLESS);
		}

		public ParameterlessComponentProperty(String property, Class<?> validBaseClass) {
			super(property, ComponentPropertyType.PARAMETERLESS, null, validBaseClass);
		}

		@Override
		public String getValue(Component component) {
			throw new IllegalArgumentException(
					"Cannot get the value of a parameterless component property");
		}

		@Override
		public boolean isApplicable(Component component) {
			return false;
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			try {
				// Only public methods are found here through getMethod, unlike invokeSetter, which
				// walks declared methods; for example the property "sizeFull" calls setSizeFull().
				Method setter = component.getClass().getMethod(getSetterName());
				setter.invoke(component);
			} catch (NoSuchMethodException | IllegalAccessException
					| InvocationTargetException | RuntimeException e) {
				// Exceptions thrown by the method itself arrive still wrapped in
				// InvocationTargetException, whereas invokeSetter unwraps them to their cause.
				throw new PropertyValueException(e);
			}
		}

	}

	/**
	 * Base description of one property: its name gives the accessor names, its type gives the
	 * editor mode, and validBaseClass decides which components it applies to.
	 */
	public static abstract class ComponentProperty implements Serializable {
		/**
		 * Protected so that subclasses such as ColorComponentProperty can fall back to it; the
		 * base getDefaultValue returns it whatever the component.
		 */
		protected final Object defaultValue;

		private final String property;

		private final ComponentPropertyType type;

		/**
		 * isApplicable accepts a component only if it is an instance of this class; the shorter
		 * constructors pass Component.class, so the property applies to any non-null component.
		 */
		private final Class<?> validBaseClass;

		protected ComponentProperty(String property, ComponentPropertyType type) {
			this(property, type, null, Component.class);
		}

		protected ComponentProperty(String property, ComponentPropertyType type,
				Object defaultValue) {
			this(property, type, defaultValue, Component.class);
		}

		protected ComponentProperty(String property, ComponentPropertyType type,
				Object defaultValue, Class<?> validBaseClass) {
			this.property = property;
			this.type = type;
			this.defaultValue = defaultValue;
			this.validBaseClass = validBaseClass;
		}

		@Override
		public boolean equals(Object obj) {
			// Two properties are equal only if they have the same runtime class, name, type and
			// valid base class; hashCode hashes the same three fields, which keeps the registry
			// set consistent.
			if (obj == this) {
				return true;
			} else if (obj instanceof ComponentProperty
					&& this.getClass().equals(obj.getClass())) {
				ComponentProperty componentProperty = (ComponentProperty) obj;
				if (property.equals(componentProperty.property)
						&& type.equals(componentProperty.type)
						&& validBaseClass.equals(componentProperty.validBaseClass))
					return true;
			}

			return false;
		}

		/**
		 * The component is ignored here; a subclass may override this to make the default depend
		 * on the component.
		 */
		public Object getDefaultValue(Component component) {
			return defaultValue;
		}


		public String getGetterName() {
			return prefixName("get", property);

		}

		/**
		 * The base class has no options and returns null.
		 */
		public Map<Object, String> getOptions() {
			return null;
		}

		/**
		 * The name of the property represented by this object. Name is valid
		 * java identifier.
		 */
		public String getProperty() {
			return property;
		}

		public String getSetterName() {
			return prefixName("set", property);
		}

		public ComponentPropertyType getType() {
			return type;
		}

		public abstract Object getValue(Component component);

		@Override
		public int hashCode() {
			return Objects.hash(property, type, validBaseClass);
		}

		public boolean isApplicable(Component component) {
			// For a placeholder, applicability is judged on the component it wraps, not on the
			// placeholder.
			if (component instanceof EmptyContainerPlaceHolder) {
				EmptyContainerPlaceHolder placeHolder = (EmptyContainerPlaceHolder) component;
				return isApplicableImpl(placeHolder.getInstance());
			}
			return isApplicableImpl(component);
		}

		public boolean isDefaultValue(Object value, Component component) {
			Object defValue = getDefaultValue(component);
			// When the default is null, only a null value counts as the default; otherwise the
			// default's equals decides.
			return defValue == null ? value == null : defValue.equals(value);
		}

		public boolean isInternal(Component component) {
			return false;
		}

		public boolean isSerializable() {
			return true;
		}

		public boolean isSimpleProperty() {
			return true;
		}

		public void setInModel(ComponentModel model, Object value) {
			// Values are stored as their toString form, and a null value stays null.
			if (type == ComponentPropertyType.MODEL_ONLY)
				throw new IllegalStateException(
						"Can't set a MODEL_ONLY property with values from components.");
			String stringValue = value == null ? null : value.toString();
			model.setProperty(this, stringValue);
		}

		public abstract void setValueFromString(Component component, String value)
				throws PropertyValueException;

		@Override
		public String toString() {
			// A space goes before each capital letter, then the first character is uppercased:
			// "innerHtml" becomes "inner Html" and then "Inner Html".
			String result = property.replaceAll("([A-Z])", " $1");
			result = result.substring(0, 1).toUpperCase() + result.substring(1);
			return result;
		}

		protected static Object invokeGetter(ComponentProperty property,
				Component component) {
			// Reads from the wrapped instance when given a placeholder, matching isApplicable.
			if (component instanceof EmptyContainerPlaceHolder) {
				EmptyContainerPlaceHolder placeHolder = (EmptyContainerPlaceHolder) component;
				return invokeGetterImpl(property, placeHolder.getInstance());
			} else {
				return invokeGetterImpl(property, component);
			}
		}

		protected static void invokeSetter(ComponentProperty property, Component component,
				Class<?>[] paramClasses, Object[] values) throws PropertyValueException {
			try {
				// The wrapped instance is set first, and its failures propagate; the placeholder
				// is then set too, but any failure there is swallowed.
				if (component instanceof EmptyContainerPlaceHolder) {
					EmptyContainerPlaceHolder placeHolder = (EmptyContainerPlaceHolder) component;
					invokeSetterImpl(property, placeHolder.getInstance(), paramClasses,
							values);
					try {
						invokeSetterImpl(property, component, paramClasses, values);
					} catch (Exception ex) {
						// Ignore. It's possible that the actual component does
						// not support the method. That's fine.
					}
				} else {
					invokeSetterImpl(property, component, paramClasses, values);
				}
			} catch (InvocationTargetException ite) {
				// Unwraps the exception thrown by the setter itself, so callers see the real
				// cause.
				throw new PropertyValueException(ite.getCause());
			} catch (NoSuchMethodException | IllegalAccessException | RuntimeException e) {
				throw new PropertyValueException(e);
			}
		}

		protected static void invokeSetter(ComponentProperty property, Component component,
				Class<?> paramClass, Object value) throws PropertyValueException {
			// Convenience form for single-argument setters.
			invokeSetter(property, component, new Class[] { paramClass },
					new Object[] { value });
		}

		protected static String prefixName(String prefix, String name) {
			// Capitalises only the first character: prefixName("set", "caption") gives
			// "setCaption"; an empty name makes substring throw.
			return prefix + name.substring(0, 1).toUpperCase() + name.substring(1);
		}

		protected String getStringValue(Component component) {
			Object value = invokeGetter(this, component);
			// A null getter result stays null instead of becoming the string "null".
			if (value != null)
				return String.valueOf(value);
			else
				return null;
		}

		protected Class<?> getValidBaseClass() {
			return validBaseClass;
		}

		/**
		 * Returns null without any reflection when the getter name is null, as it is for
		 * LayoutComponentProperty; only public methods are found, and any failure, including an
		 * exception thrown by the getter, is logged and yields null.
		 */
		private static Object invokeGetterImpl(ComponentProperty property,
				Component component) {
			Object value = null;

			String getterName = property.getGetterName();
			if (getterName != null) {
				try {
					Method getter = component.getClass().getMethod(getterName);
					value = getter.invoke(component);
				} catch (SecurityException | NoSuchMethodException
						| IllegalArgumentException | IllegalAccessException
						| InvocationTargetException e) {
					getLogger().log(Level.WARNING,
							"Failed to invoger getter " + getterName + " on "
									+ component.getClass());
				}
			}

			return value;
		}

		private static void invokeSetterImpl(ComponentProperty property,
				Component component, Class<?>[] parameterTypes, Object[] values)
				throws NoSuchMethodException, IllegalAccessException,
				InvocationTargetException {
			Method setter = getMethodByTraversingClassHierarchy(property.getSetterName(),
					parameterTypes, component.getClass());
			if (setter == null) {
				throw new NoSuchMethodException(component.getClass() + "."
						+ property.getSetterName() + " no found.");
			}
			// Needed because the hierarchy walk can return non-public declared methods.
			setter.setAccessible(true);
			setter.invoke(component, values);
		}

		/**
		 * Walks from the runtime class upwards, stopping before Object, and returns the first
		 * method whose name and parameter types match exactly, so a method declared in a subclass
		 * wins and int.class does not match Integer.class.
		 */
		private static Method getMethodByTraversingClassHierarchy(String methodName,
				Class<?>[] parameterTypes, Class<?> clazz) {
			while (clazz != Object.class) {
				for (Method m : clazz.getDeclaredMethods()) {
					if (m.getName().equals(methodName) && ArrayUtils
							.isEquals(m.getParameterTypes(), parameterTypes)) {
						return m;
					}
				}
				clazz = clazz.getSuperclass();
			}
			return null;
		}

		private boolean isApplicableImpl(Component component) {
			// A null component is never applicable.
			if (component != null && validBaseClass.isAssignableFrom(component.getClass())) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Enum-valued property: the string form is the constant's name, parsed with Enum.valueOf.
	 */
	public static class EnumComponentProperty<E extends Enum<E>>
			extends ComponentProperty {

		private Class<E> enumClass;

		public EnumComponentProperty(String property, Class<E> enumClass) {
			super(property, ComponentPropertyType.ENUM);
			this.enumClass = enumClass;
		}

		public EnumComponentProperty(String property, Enum<E> defaultValue,
				Class<E> enumClass, Class<?> validBaseClass) {
			super(property, ComponentPropertyType.ENUM, defaultValue, validBaseClass);
			this.enumClass = enumClass;
		}

		public Class<E> getEnumClass() {
			return enumClass;
		}

		/**
		 * Calls the enum's static values() reflectively and returns the names in declaration
		 * order; on a reflection failure it prints the stack trace and returns null.
		 */
		public String[] getEnumNames() {
			try {
				// @formatter:off
				Enum<?>[] values = (Enum<?>[]) getEnumClass()
						.getMethod("values")
						.invoke(null);
				// @formatter:on

				String[] strings = new String[values.length];

				for (int i = 0; i < strings.length; i++) {
					strings[i] = values[i].name();
				}

				return strings;
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException
					| SecurityException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Object getValue(Component component) {
			return invokeGetter(this, component);
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			// Enum.valueOf fails on an unknown name or null before invokeSetter runs, so that
			// exception is not wrapped in PropertyValueException.
			invokeSetter(this, component, enumClass, Enum.valueOf(enumClass, value));
		}

	}

	/**
	 * Integer property whose setter is looked up with a primitive int parameter.
	 */
	public static class IntegerComponentProperty extends ComponentProperty {

		public IntegerComponentProperty(String property,
				Object defaultValue, Class<?> validBaseClass) {
			super(property, ComponentPropertyType.INTEGER, defaultValue, validBaseClass);
		}

		@Override
		public Object getValue(Component component) {
			Object value = invokeGetter(this, component);
			// A failed getter or a non-Integer result is reported as 0.
			if (value instanceof Integer)
				return value;
			else
				return 0;
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			// Integer.parseInt throws NumberFormatException on a bad string before the setter is
			// tried, so that error is not wrapped either.
			invokeSetter(this, component, int.class, Integer.parseInt(value));
		}

	}

	/**
	 * Boolean property whose getter uses the "is" prefix, for example "enabled" gives isEnabled.
	 */
	public static class BooleanComponentProperty extends ComponentProperty {

		public BooleanComponentProperty(String property, Object defaultValue) {
			super(property, ComponentPropertyType.BOOLEAN, defaultValue);
		}

		public BooleanComponentProperty(String property, Object defaultValue,
				Class<?> validBaseClass) {
			super(property, ComponentPropertyType.BOOLEAN, defaultValue, validBaseClass);
		}

		@Override
		public String getGetterName() {
			return prefixName("is", getProperty());
		}

		@Override
		public Object getValue(Component component) {
			Object value = invokeGetter(this, component);
			// A failed getter or a non-Boolean result is reported as false.
			if (value instanceof Boolean)
				return value;
			else
				return false;
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			// parseBoolean yields true only for "true" in any letter case; every other string, and
			// null, sets false.
			invokeSetter(this, component, boolean.class, Boolean.parseBoolean(value));
		}

	}

	/**
	 * Colour property exchanged as "red,green,blue" text, for example "255,0,128".
	 */
	public static class ColorComponentProperty extends ComponentProperty {

		public ColorComponentProperty(String property,
				Object defaultValue, Class<?> validBaseClass) {
			super(property, ComponentPropertyType.COLOR, defaultValue, validBaseClass);
		}

		@Override
		public Object getValue(Component component) {
			return getStringValue(component);
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			invokeSetter(this, component, Color.class, stringToColor(value));
		}

		@Override
		protected String getStringValue(Component component) {
			Color value = (Color) invokeGetter(this, component);
			return new StringBuilder(String.valueOf(value.getRed())).append(",")
					.append(value.getGreen()).append(",").append(value.getBlue())
					.toString();
		}

		/**
		 * Falls back to defaultValue on null, on fewer than three tokens ("255,0"), or on a token
		 * that does not parse (" 0" with a space); extra tokens are ignored, so "1,2,3,4" gives 1,
		 * 2, 3.
		 */
		private Color stringToColor(String value) {
			Color color = null;
			if (value != null) {
				try {
					String[] tokens = value.split(",");
					int red = Integer.parseInt(tokens[0]);
					int green = Integer.parseInt(tokens[1]);
					int blue = Integer.parseInt(tokens[2]);

					color = new Color(red, green, blue);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					color = (Color) defaultValue;
				}
			} else {
				color = (Color) defaultValue;
			}
			return color;
		}
	}

	/**
	 * Plain string property: the value goes to a setter taking String unchanged, null included.
	 */
	public static class StringComponentProperty extends ComponentProperty {

		public StringComponentProperty(String property) {
			super(property, ComponentPropertyType.STRING);
		}

		public StringComponentProperty(String property,
				Object defaultValue, Class<?> validBaseClass) {
			super(property, ComponentPropertyType.STRING, defaultValue, validBaseClass);
		}

		@Override
		public Object getValue(Component component) {
			return getStringValue(component);
		}

		@Override
		public void setValueFromString(Component component, String value)
				throws PropertyValueException {
			invokeSetter(this, component, String.class, value);
		}

	}

	/**
	 * Property that depends on the parent layout, such as a child's alignment: applicability is
	 * tested on the parent's class, and with a null getter name invokeGetter returns null;
	 * getValue and setValueFromString are left to subclasses.
	 */
	public static abstract class LayoutComponentProperty extends ComponentProperty {

		public LayoutComponentProperty(String property, Object defaultValue,
				Class<?> validBaseClass) {
			super(property, ComponentPropertyType.LAYOUT, defaultValue, validBaseClass);
		}

		@Override
		public String getGetterName() {
			return null;
		}

		@Override
		public boolean isApplicable(Component component) {
			// A component without a parent is never applicable.
			if (component != null && component.getParent() != null && getValidBaseClass()
					.isAssignableFrom(component.getParent().getClass())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean isSimpleProperty() {
			return false;
		}
	}

	/**
	 * Property of arbitrary object type shown through its string form; subclasses supply
	 * setValueFromString.
	 */
	public static abstract class ObjectComponentProperty extends ComponentProperty {

		public ObjectComponentProperty(String property, Object defaultValue,
				Class<?> validBaseClass) {
			super(property, ComponentPropertyType.OBJECT, defaultValue, validBaseClass);
		}

		@Override
		public Object getValue(Component component) {
			return this.getStringValue(component);
		}

	}

	private static final Logger getLogger() {
		// Looks the logger up again on every call.
		return Logger.getLogger(ComponentProperties.class.getCanonicalName());
	}

	/**
	 * Shared registry; its insertion order is the order that both getProperties methods return,
	 * and an equal property added twice keeps its first position.
	 */
	private static final Set<ComponentProperty> properties = new LinkedHashSet<>();
	static {
		// Registration order here decides the order in which an editor receives the properties.
		registerProperty(VaadinComponentProperties.NAME);
		registerProperty(VaadinComponentProperties.INNER_HTML);
		registerProperty(VaadinComponentProperties.DOM_ID);
		registerProperty(VaadinComponentProperties.PRIMARY_STYLE_NAME);
		registerProperty(VaadinComponentProperties.STYLE_NAME);
		registerProperty(VaadinComponentProperties.CAPTION);
		registerProperty(VaadinComponentProperties.ICON);
		registerProperty(VaadinComponentProperties.ENABLED);
		registerProperty(VaadinComponentProperties.IMMEDIATE);
		registerProperty(VaadinComponentProperties.VISIBLE);
		registerProperty(VaadinComponentProperties.DESCRIPTION);
		registerProperty(VaadinComponentProperties.READ_ONLY);
		registerProperty(VaadinComponentProperties.RESPONSIVE);
		registerProperty(VaadinComponentProperties.LOCKED);
		registerProperty(VaadinComponentProperties.HEADER_VISIBLE);
		registerProperty(VaadinComponentProperties.EDITOR_ENABLED);
		registerProperty(VaadinComponentProperties.WIDTH);
		registerProperty(VaadinComponentProperties.HEIGHT);
		registerProperty(VaadinComponentProperties.SIZE_FULL);
		registerProperty(VaadinComponentProperties.SIZE_UNDEFINED);
		registerProperty(VaadinComponentProperties.INVALID_ALLOWED);
		registerProperty(VaadinComponentProperties.INVALID_COMMITTED);
		registerProperty(VaadinComponentProperties.REQUIRED);
		registerProperty(VaadinComponentProperties.TAB_INDEX);
		registerProperty(VaadinComponentProperties.VALIDATION_VISIBLE);
		registerProperty(VaadinComponentProperties.VALUE);
		registerProperty(VaadinComponentProperties.TEXT_FIELD_VALUE);
		registerProperty(VaadinComponentProperties.COLOR);
		registerProperty(VaadinComponentProperties.FIELD_COLUMNS);
		registerProperty(VaadinComponentProperties.INPUT_PROMPT);
		registerProperty(VaadinComponentProperties.COMBOBOX_INPUT_PROMPT);
		registerProperty(VaadinComponentProperties.MAX_LENGTH);
		registerProperty(VaadinComponentProperties.NULL_REPRESENTATION);
		registerProperty(VaadinComponentProperties.NULL_SETTING_ALLOWED);
		registerProperty(VaadinComponentProperties.TEXT_CHANGE_TIMEOUT);
		registerProperty(VaadinComponentProperties.HTML_CONTENT_ALLOWED);
		registerProperty(VaadinComponentProperties.ICON_ALTERNATE_TEXT);
		registerProperty(VaadinComponentProperties.MARGIN_FORM_LAYOUT);
		registerProperty(VaadinComponentProperties.MARGIN_COMMON);
		registerProperty(VaadinComponentProperties.SPACING);
		registerProperty(VaadinComponentProperties.ALIGNMENT);
		registerProperty(VaadinComponentProperties.EXPAND_RATIO);
		registerProperty(VaadinComponentProperties.GRIDLAYOUT_EXPAND_ROW);
		registerProperty(VaadinComponentProperties.GRIDLAYOUT_EXPAND_COLUMN);
		registerProperty(VaadinComponentProperties.TEXTAREA_ROWS);
		registerProperty(VaadinComponentProperties.WORDWRAP);
		registerProperty(VaadinComponentProperties.CONTENT_MODE);
		registerProperty(VaadinComponentProperties.MEDIA_SOURCE);
		registerProperty(VaadinComponentProperties.ABSTRACT_SELECT_SOURCE);
		registerProperty(VaadinComponentProperties.ITEM_CAPTION_MODE);
		registerProperty(VaadinComponentProperties.EMBEDDED_ABSTRACT_SOURCE);
		registerProperty(VaadinComponentProperties.EMBEDDED_SOURCE);
		registerProperty(VaadinComponentProperties.EMBEDDED_TYPE);
		registerProperty(VaadinComponentProperties.EMBEDDED_ARCHIVE);
		registerProperty(VaadinComponentProperties.EMBEDDED_CLASSID);
		registerProperty(VaadinComponentProperties.EMBEDDED_CODEBASE);
		registerProperty(VaadinComponentProperties.EMBEDDED_CODETYPE);
		registerProperty(VaadinComponentProperties.EMBEDDED_MIME_TYPE);
		registerProperty(VaadinComponentProperties.EMBEDDED_STANDBY);
		registerProperty(VaadinComponentProperties.GRID_COLUMNS);
		registerProperty(VaadinComponentProperties.GRID_ROWS);
		registerProperty(VaadinComponentProperties.GRIDLAYOUT_ROW);
		registerProperty(VaadinComponentProperties.GRIDLAYOUT_COLUMN);
		registerProperty(VaadinComponentProperties.ABSOLUTE_POSITION);
		registerProperty(VaadinComponentProperties.TAB_CAPTION);
		registerProperty(VaadinComponentProperties.TAB_ICON);
		registerProperty(VaadinComponentProperties.TABS_VISIBLE);
		registerProperty(VaadinComponentProperties.DATE_FIELD_RESOLUTION);
		registerProperty(VaadinComponentProperties.EDITOR_CANCEL_CAPTION);
		registerProperty(VaadinComponentProperties.EDITOR_SAVE_CAPTION);
		registerProperty(VaadinComponentProperties.FROZEN_COMPONENT_COUNT);
		registerProperty(VaadinComponentProperties.SPLIT_POSITION);
		registerProperty(VaadinComponentProperties.MIN_SPLIT_POSITION);
		registerProperty(VaadinComponentProperties.MAX_SPLIT_POSITION);
		registerProperty(VaadinComponentProperties.SPLITPANEL_COMPONENT_POSITION);
	}

	/**
	 * Gets all the registered properties that are applicable to the given
	 * component.
	 *
	 * @param component
	 *            Component for which properties are required
	 * @return Unmodifiable collection of {@link ComponentProperty}
	 */
	public static Collection<ComponentProperty> getProperties(Component component) {
		// Keeps registry order; the result is empty, not null, when nothing applies.
		List<ComponentProperty> propertiesList = new LinkedList<>();
		for (ComponentProperty property : properties) {
			if (property.isApplicable(component)) {
				propertiesList.add(property);
			}
		}
		return Collections.unmodifiableCollection(propertiesList);

	}

	/**
	 * Package-private lookup of every registered property with exactly this editor mode, in
	 * registry order.
	 */
	static Collection<ComponentProperty> getProperties(ComponentPropertyType type) {
		Set<ComponentProperty> propertiesSet = new LinkedHashSet<>();
		for (ComponentProperty property : properties) {
			if (property.getType() == type) {
				propertiesSet.add(property);
			}
		}
		return Collections.unmodifiableCollection(propertiesSet);
	}

	/**
	 * Package-private; adding a property equal to one already registered leaves the registry
	 * unchanged.
	 */
	static void registerProperty(ComponentProperty property) {
		properties.add(property);
	}

}
