package com.vaadin.designer.eclipse.internal;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Provides modifications of initial properties in the form of property maps.
 * 
 */
interface InitialPropertyProvider {

    /**
     * Tells whether this provider handles the given component class or its subclasses.
     */
    boolean isApplicable(Class<?> clazz);

    /**
     * Returns property overrides for the project; an empty map means no change.
     */
    Map<String, Object> getInitialProperties(IProject project);

}
