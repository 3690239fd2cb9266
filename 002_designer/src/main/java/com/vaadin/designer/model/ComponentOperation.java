package com.vaadin.designer.model;

import com.vaadin.ui.Component;

/**
 * An interface used by {@link EditorController} to perform generic operations
 * on the tracked editable components.
 */
public interface ComponentOperation {

    /**
     * Runs the operation for the given component.
     * 
     * @param component
     *            the component to run the operation for.
     */
    public void execute(Component component);

}
