package com.vaadin.designer.eclipse.util;

import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.ui.info.ComponentInfoService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;

/**
 * Typed access to the designer's adapters of projects and editor inputs (see the plug-in's
 * adapter factory).
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * @return the adapter of the given type of the object, or {@code null} if it has none
     */
    public static <T> T getAdapter(Object adaptable, Class<T> adapterType) {
        // The third argument allows activating the plug-in that contributes the adapter, so a
        // first call may start it.
        return Adapters.adapt(adaptable, adapterType, true);
    }

    /**
     * @return the components of the project
     */
    public static ProjectComponents getProjectComponents(IProject project) {
        // Null when no adapter is registered for the project.
        return getAdapter(project, ProjectComponents.class);
    }

    /**
     * @return the component information of the project
     */
    public static ComponentInfoService getComponentInfoService(IProject project) {
        return getAdapter(project, ComponentInfoService.class);
    }
}
