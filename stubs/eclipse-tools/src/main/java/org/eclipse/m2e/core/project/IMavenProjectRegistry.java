/*
 * Stand-in for m2e's IMavenProjectRegistry, written from the Eclipse plug-in's SourceFolderUtils:
 * looks up the Maven view of a workspace project.
 */
package org.eclipse.m2e.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The workspace projects known as Maven projects.
 */
public interface IMavenProjectRegistry {
    /**
     * @return the Maven facade of the project, or {@code null} when it is not known as a Maven
     *         project
     */
    IMavenProjectFacade create(IProject project, IProgressMonitor monitor);
}
