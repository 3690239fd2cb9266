package com.vaadin.designer.eclipse;

import com.vaadin.designer.server.ComponentClassGroups;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * The components a project offers to its designs (the built-in ones and those found in the
 * project), kept up to date by scanning the project.
 */
public interface ProjectComponents extends IAdaptable {

    /**
     * The listener is told after each scan that finds other components than before.
     */
    void addProjectComponentsChangeListener(ProjectComponentsChangeListener listener);

    void removeProjectComponentsChangeListener(ProjectComponentsChangeListener listener);

    /**
     * @return the fully qualified names of all components of all groups
     */
    Set<String> getAllComponents();

    /**
     * @return the components by palette group
     */
    ComponentClassGroups getComponents();

    /**
     * The project whose components these are.
     */
    IProject getProject();

    /**
     * Scans the project again.
     */
    void refresh();

    /**
     * Told when a scan has found other components than before.
     */
    interface ProjectComponentsChangeListener {
        /**
         * The event carries the project and the groups the scan found.
         */
        void projectComponentsChanged(ProjectComponentsChangeEvent event);
    }

    /**
     * The components a scan found.
     */
    class ProjectComponentsChangeEvent {
        private final IProject project;
        private final ComponentClassGroups groups;

        /**
         * The groups are the whole result of the scan, not only what changed.
         */
        public ProjectComponentsChangeEvent(IProject project, ComponentClassGroups groups) {
            this.project = project;
            this.groups = groups;
        }

        public IProject getProject() {
            return project;
        }

        public ComponentClassGroups getGroups() {
            return groups;
        }
    }
}
