/*
 * Registers and releases component names through the inherited addName and removeName, optionally
 * walking a model's children depth-first. When a name is added, the value addName returns is
 * written back to the model's NAME property.
 */
package com.vaadin.designer.model;

import static com.vaadin.designer.model.VaadinComponentProperties.NAME;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponentNameGenerator extends NameGenerator {

    private static final Logger LOGGER = Logger
            .getLogger(ComponentNameGenerator.class.getCanonicalName());

    public ComponentNameGenerator() {
    }

    public void addComponentName(ComponentModel component) {
        addComponentName(component, false);
    }

    public void addComponentName(ComponentModel component,
            boolean recurseChildren) {
        // A boolean cannot be null, so this call picks the String overload. That overload then
        // uses the component's existing NAME as the proposal.
        addComponentName(component, null);

        if (recurseChildren) {
            for (ComponentModel componentChild : component
                    .getChildComponents()) {
                addComponentName(componentChild, recurseChildren);
            }
        }
    }

    public void addComponentName(ComponentModel component, String name) {
        if (name == null) {
            // none proposed, use possibly existing name
            name = component.getProperty(NAME);
        }

        name = addName(name);
        // A null result from addName leaves the model's NAME unchanged.
        if (name == null) {
            return;
        }
        try {
            // With a controller attached, this goes through the controller and may be vetoed. A
            // veto is only logged, and the method returns normally.
            component.setModelProperty(NAME, name);
        } catch (EditorModelVetoException e) {
            LOGGER.log(Level.WARNING, "Property change veto.", e);
        }
    }

    public void removeComponentName(ComponentModel component,
            boolean recurseChildren) {
        removeName(component.getProperty(NAME));

        if (recurseChildren) {
            for (ComponentModel componentChild : component
                    .getChildComponents()) {
                removeComponentName(componentChild, recurseChildren);
            }
        }
    }
}
