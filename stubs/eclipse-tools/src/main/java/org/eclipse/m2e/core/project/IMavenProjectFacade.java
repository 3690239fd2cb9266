/*
 * Stand-in for m2e's IMavenProjectFacade, written from the Eclipse plug-in's SourceFolderUtils:
 * the source and resource folders of a Maven project.
 */
package org.eclipse.m2e.core.project;

import org.eclipse.core.runtime.IPath;

/**
 * A workspace project known as a Maven project.
 */
public interface IMavenProjectFacade {
    /**
     * @return the project-relative resource folders (such as src/main/resources)
     */
    IPath[] getResourceLocations();

    /**
     * @return the project-relative compile source folders (such as src/main/java)
     */
    IPath[] getCompileSourceLocations();
}
