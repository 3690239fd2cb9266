package com.vaadin.designer.ui.info.properties;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;

/**
 * Special property for component name.
 * <p>
 * Needs the model.
 *
 */
public class NameProperty extends ModelOnlyProperty<Component, String> {

    private static final Logger LOGGER =
            Logger.getLogger(NameProperty.class.getName());

    public NameProperty() {
        super("name", String.class);
    }

    public NameProperty(double weight) {
        super("name", String.class, weight);
    }

    /**
     * Guesses a good name for a component and sets that as the name of the
     * component.
     * <p>
     * This method should only be called for components that have "no name"
     * i.e. are new in the design
     *
     * @param newComponentId
     *            the component to set default name for
     */
    public void generateValue(DesignModel.DesignComponentId newComponentId) {
        // The name source is tried in order: caption first, then DOM id, then the component's
        // simple class name.
        String nameInput = (String) ModelUtil.getPropertyValue(newComponentId,
                Properties.CAPTION.getName());
        if (StringUtils.isEmpty(nameInput)) {
            nameInput = (String) ModelUtil.getPropertyValue(newComponentId,
                    Properties.DOM_ID.getName());
            if (StringUtils.isEmpty(nameInput)) {
                nameInput = ModelUtil.getComponentSimpleName(newComponentId);
            }
        }
        nameInput = getCamelCaseJavaIdentifier(nameInput);
        try {
            // A failed write is logged and skipped, so the component stays without a generated
            // name.
            Property.invoke(newComponentId.getModel(), newComponentId, Properties.NAME.getName(), nameInput);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.WARNING, "Failed to generate name property", e);
        }
    }

    @Override
    public PropertyValidationResult validate(String newName) {
        // An empty name is always accepted; only a non-empty name must be unique in the model.
        if (!StringUtils.isEmpty(newName)) {
            boolean isNameUnique = ModelUtil.isPropertyValueUnique(model,
                    getName(), newName);
            if (!isNameUnique) {
                return new PropertyValidationResult(false,
                        "Name is already in use");
            }
        }
        return new PropertyValidationResult(true);
    }

    /**
     * Converts a string that may contain spaces into a camelCase java name.
     *
     * @param para
     *            The string to be converted
     * @return A valid Java identifier constructed of the input string.
     */
    public static String getCamelCaseJavaIdentifier(String para) {
        if (para == null) {
            return null;
        }

        // Splits on whitespace, so "my first button" becomes "myFirstButton".
        StringTokenizer st = new StringTokenizer(para);
        StringBuilder name = new StringBuilder();
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.trim().isEmpty()) {
                continue;
            }
            if (name.length() == 0) { // do not uppercase first word
                name.append(tok);
            } else {
                char firstChar = tok.charAt(0);
                // Tokens that start with a digit or an uppercase letter are appended unchanged.
                if (Character.isLowerCase(firstChar)) {
                    // Convert only if the first character is lower case,
                    // otherwise the token is used as is.
                    firstChar = Character.toUpperCase(firstChar);
                    name.append(firstChar).append(tok.substring(1));
                } else {
                    name.append(tok);
                }
            }
        }

        return toValidJavaIdentifier(name.toString());
    }

    /**
     * Checks if the given name is a valid name for a Java field
     *
     * @param name
     *            The name to be used for a field
     * @return true if the name is blank or is a valid Java identifier, false if
     *         it is not a valid Java identifier
     */
    public static boolean isValidName(String name) {
        if (StringUtils.isEmpty(name)) {
            return true;
        }
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a non-blank string into a Java identifier, lowercasing the first letter; e.g. "Save"
     * becomes "save" and "class" becomes "class_".
     */
    private static String toValidJavaIdentifier(String name) {
        // A blank name has no characters to build from, so it is rejected here instead of failing
        // later.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException(
                    "Empty string cannot be converted into a fieldname");
        }
        StringBuilder sb = new StringBuilder();
        char[] input = name.toCharArray();
        char firstchar = input[0];
        if (Character.isJavaIdentifierStart(firstchar)) {
            if (Character.isUpperCase(firstchar)) {
                firstchar = Character.toLowerCase(firstchar);
            }
            sb.append(firstchar);

            if (name.length() > 1) {
                sb.append(name.substring(1));
            }
            name = sb.toString();

            // isName accepts dotted qualified names, so the dot check limits this branch to single
            // identifiers.
            if (SourceVersion.isName(name) && !name.contains(".")) {
                // Using SourceVersion explicitly disallows names like "this"
                // and "null"
                return name;
            } else if (SourceVersion.isIdentifier(name)) {
                // keywords etc
                return name + "_";
            }

            // The name is still invalid here, so it is rebuilt by replacing every invalid
            // character after the first with an underscore.
            sb = new StringBuilder();
            sb.append(firstchar);

        } else if (Character.isJavaIdentifierPart(firstchar)) {
            // A character that may appear in, but not start, an identifier gets a leading
            // underscore; e.g. "1a" becomes "_1a".
            sb.append('_');
            sb.append(firstchar);
        } else {
            sb.append('_');
        }

        for (int i = 1; i < input.length; i++) {
            char c = input[i];
            if (Character.isJavaIdentifierPart(c)) {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();

    }

    /**
     * Appends the smallest counter from 1 that is not taken; e.g. "button" with {"button1"} gives
     * "button2".
     */
    public Serializable generateNextValue(Serializable value, Set<Serializable> otherValues) {
        if (value == null) {
            throw new IllegalArgumentException("Cannot generate a next value for null");
        }
        String oldName = (String) value;
        int cnt = 1;
        while (otherValues.contains(oldName + cnt)) {
            cnt++;
        }
        return oldName + cnt;
    }

    /**
     * A name for a component that has none, guessed as {@link #generateValue} does (caption, DOM
     * id, class name) and unique in the component's design. Called within a model access.
     */
    public static String generateUniqueValue(DesignComponent component) {
        String nameInput = (String) component.getPropertyValue(Properties.CAPTION.getName());
        if (StringUtils.isEmpty(nameInput)) {
            nameInput = (String) component.getPropertyValue(Properties.DOM_ID.getName());
            if (StringUtils.isEmpty(nameInput)) {
                nameInput = component.getSimpleName();
            }
        }
        return generateUniqueValue(component, nameInput);
    }

    /**
     * The given text as a Java name, numbered when another component of the design has it; e.g.
     * "my button" gives "myButton", or "myButton1" when that is taken. Called within a model
     * access.
     */
    public static String generateUniqueValue(DesignComponent component, String value) {
        String name = getCamelCaseJavaIdentifier(value);
        Set<Serializable> otherNames = new HashSet<>();
        collectOtherNames(component.getRoot(), component, otherNames);
        if (!otherNames.contains(name)) {
            return name;
        }
        return (String) Properties.NAME.generateNextValue(name, otherNames);
    }

    private static void collectOtherNames(DesignComponent current, DesignComponent component,
            Set<Serializable> names) {
        if (current != component) {
            names.add(current.getPropertyValue(Properties.NAME.getName()));
        }
        for (DesignComponent child : current.getChildren()) {
            collectOtherNames(child, component, names);
        }
    }

    @Override
    public boolean isValid(Component element) {
        if (element == null || element.getParent() == null) {
            return false;
        }

        return true;
    }
}
