package com.vaadin.designer.model;

/**
 * An abstract class representing a change in a {@link ComponentModel} tracked
 * by {@link EditorController}.
 */
public abstract class ComponentChange {

    /**
     * Both fields are set once at construction and never change afterwards.
     */
    private final ComponentModel component;
    private final EditorController controller;

    /**
     * Creates a new change for the given target.
     * 
     * @param controller
     * @param component
     */
    ComponentChange(EditorController controller, ComponentModel component) {
        this.controller = controller;
        this.component = component;
    }

    /**
     * Returns the source component for the change.
     * 
     * @return the source component
     */
    public ComponentModel getComponent() {
        return component;
    }

    /**
     * Returns the controller used by this change.
     * 
     * @return the controller
     */
    public EditorController getController() {
        return controller;
    }

}
