package com.vaadin.designer.model;

import com.vaadin.designer.server.AbstractEditorUI;
import com.vaadin.designer.server.ComponentModelMapper;
import com.vaadin.ui.Component;

import java.util.StringTokenizer;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;

/**
 * Util class to give methods that are common to whole server side package.
 */
public class EditorModelUtil {

    /**
     * Transforms label to camel case java identifier from given String input by
     * removing spaces and capitalizing letters that follow them.
     * 
     * @param action
     *            label to be formed as camel case java identifier
     * @return camel case java identifier, or null if input is null
     */
    public static final String getCamelCaseJavaIdentifier(String action) {
        if (action == null) {
            return null;
        }

        // Default delimiters are whitespace, so tokens are never empty and the trim check never
        // skips.
        StringTokenizer tokenizer = new StringTokenizer(action);
        StringBuilder identifier = new StringBuilder();

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.trim().isEmpty()) {
                continue;
            }
            // The first token is kept as is; toValidJavaIdentifier lowercases its first letter
            // later.
            if (identifier.length() == 0) {
                identifier.append(token);
                continue;
            }

            char firstChar = token.charAt(0);
            // Only lowercase starts are raised; e.g. "save all Items" becomes "saveAllItems".
            if (Character.isLowerCase(firstChar)) {
                firstChar = Character.toUpperCase(firstChar);
                identifier.append(firstChar).append(token.substring(1));
            } else {
                identifier.append(token);
            }
        }
        // Throws IllegalArgumentException when the input is blank, since no token is collected.
        return toValidJavaIdentifier(identifier.toString());
    }

    /**
     * Get {@link Component} from {@link ComponentModelMapper}. We get mapper
     * from {@link EditorController} that contains passed in
     * {@link ComponentModel}. Based on existing mapper for passed in model we
     * return {@link Component}.
     * 
     * @param componentModel
     * @return mapped {@link Component}
     */
    public static Component getComponentFromAnyMapper(ComponentModel componentModel) {
        if (componentModel == null) {
            throw new IllegalArgumentException(
                    "Cannot get mapper with null component");
        }
        ComponentModelMapper componentMapper = getEnclosingMapper(componentModel);
        if (componentMapper == null) {
            throw new IllegalStateException(
                    "Failed to find mapper from controller");
        }
        Component component = componentMapper.getComponent(componentModel);
        if (component == null) {
            throw new IllegalStateException(
                    "No mapper contains the selected component");
        }
        return component;
    }

    /**
     * Invoke operation for component in UI context.
     * <p>
     * The UI's accessSynchronously is used for running operation, so
     * <code>operation</code> can be written without concerning the
     * synchronization in client-server.
     * 
     * @param component
     *            <code>ComponentModel</code> that points to UI component must
     *            not be null
     * @param operation
     *            that must be run
     * 
     */
    public static void invokeAndWaitUI(final ComponentModel component,
            final ComponentOperation operation) {

        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null");
        }

        // Returns null when the model has no controller or no mapper holds it.
        final ComponentModelMapper mapper = getEnclosingMapper(component);
        if (mapper == null) {
            throw new IllegalArgumentException(
                    "Could not find mapper for component");
        }

        Component comp = mapper.getComponent(component);
        if (comp == null) {
            throw new IllegalStateException(
                    "No mapper contains the selected component");
        }

        // Only reached after a mapper was found, so the UI comes from the mapper that holds the
        // component.
        AbstractEditorUI ui = mapper.getUI();
        if (ui == null) {
            throw new IllegalStateException(
                    "Implementation error: mapper must not return null UI.");
        }

        // Runs synchronously under the UI lock; the component is looked up again inside because it
        // may have been unmapped before the lock was taken.
        ui.accessSynchronously(new Runnable() {
            @Override
            public void run() {
                Component comp = mapper.getComponent(component);
                if (comp == null) {
                    throw new IllegalStateException("Component was not found");
                }
                operation.execute(comp);
            }
        });
    }

    /**
     * Gets parent of given component. Since {@link ComponentModel} does not
     * have direct link to its parent, we have to find it from element tree.
     * This is a util method to help finding parent component of any component.
     * 
     * @param component
     *            The {@link ComponentModel} of child component whose parent we
     *            are looking for
     * @param root
     *            the ComponentModel tree from which we could find parent
     * @return The parent of the (direct) child component
     */
    public static ComponentModel getParent(ComponentModel component,
            ComponentModel root) {
        // Depth-first search; returns null when component is root or is not in the tree.
        if (root == null) {
            return null;
        }
        for (ComponentModel c : root.getChildComponents()) {
            if (component.equals(c)) {
                return root;
            }
            ComponentModel parent = getParent(component, c);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

    /**
     * Checks whether our model has component by recursively finding this
     * component inside root {@link ComponentModel}.
     * 
     * @param editorController
     *            - Editor controller
     * @param model
     *            {@link ComponentModel} that needs to be checked
     * @return true when exist otherwise false
     */
    public static boolean hasComponent(EditorController editorController,
            ComponentModel model) {
        ComponentModel root = editorController.getRoot();
        if (root == null || model == null) {
            return false;
        }
        // Root itself counts as contained even though isChildOf does not count a node as its own
        // child.
        if (root.equals(model)) {
            return true;
        } else {
            return EditorModelModifier.isChildOf(model, root);
        }
    }

    /**
     * Loops through the mappers that are listening changes from
     * {@link EditorController} in respect to passed in
     * {@link ComponentModel}, returning first which is found to map possible
     * {@link Component} we are searching for.
     * 
     * @param componentModel
     *            {@link ComponentModel} that is searched from mappers
     * @return mapper which contains component that is searched
     */
    private static ComponentModelMapper getEnclosingMapper(
            ComponentModel componentModel) {
        // mapper linked with controller that contains component
        EditorController controller = componentModel.getController();
        if (controller == null) {
            return null;
        }
        // The first mapper that knows the model wins, in the order the controller returns them.
        for (ComponentModelMapper componentMapper : componentModel.getController()
                .getComponentModelMappers()) {
            if (componentMapper.getComponent(componentModel) != null) {
                return componentMapper;
            }
        }
        return null;
    }

    /**
     * Lowercases the first letter and, if the result is still not a valid simple name, replaces
     * every illegal character with an underscore.
     */
    private static final String toValidJavaIdentifier(String label) {

        if (StringUtils.isBlank(label)) {
            throw new IllegalArgumentException(
                    "Empty string cannot be converted into a fieldname");
        }

        StringBuilder targetBuilder = new StringBuilder();

        // Converting label into the Java identifier
        char[] labelInChars = label.toCharArray();
        char firstChar = labelInChars[0];

        if (Character.isJavaIdentifierStart(firstChar)) {
            // do not allow UpperCase to start field identifier
            if (Character.isUpperCase(firstChar)) {
                firstChar = Character.toLowerCase(firstChar);
            }
            targetBuilder.append(firstChar);
            if (label.length() > 1) {
                targetBuilder.append(label.substring(1));
            }

            // a qualified name is not accepted as a field name
            label = targetBuilder.toString();
            // isName accepts dotted names, so a dot sends the label to the manual path.
            if (SourceVersion.isName(label) && !label.contains(".")) {
                return label;
            } else if (SourceVersion.isIdentifier(label)) {
                // A single-token word that is not a valid name, such as a keyword, gets a trailing
                // underscore, e.g. "class" becomes "class_".
                return label + "_";
            }
            // some other issue, go to manual solution
            targetBuilder = new StringBuilder();
            targetBuilder.append(firstChar);
        } else if (Character.isJavaIdentifierPart(firstChar)) {
            targetBuilder.append('_');
            targetBuilder.append(firstChar);
        } else {
            targetBuilder.append('_');
        }
        for (int i = 1; i < labelInChars.length; i++) {
            char aChar = labelInChars[i];
            if (Character.isJavaIdentifierPart(aChar)) {
                targetBuilder.append(aChar);
            } else {
                targetBuilder.append('_');
            }
        }
        return targetBuilder.toString();
    }

}
