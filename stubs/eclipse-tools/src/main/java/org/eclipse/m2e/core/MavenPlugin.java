/*
 * Stand-in for m2e's MavenPlugin, written from the Eclipse plug-in's SourceFolderUtils. No Maven
 * integration runs in this host: its project registry knows no Maven project, so the plug-in
 * takes its path for projects without Maven.
 */
package org.eclipse.m2e.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;

/**
 * Entry point to the Maven integration.
 */
public final class MavenPlugin {
    private static final IMavenProjectRegistry REGISTRY = new IMavenProjectRegistry() {
        @Override
        public IMavenProjectFacade create(IProject project, IProgressMonitor monitor) {
            // Without a Maven integration no project has been imported as a Maven project.
            return null;
        }
    };

    private MavenPlugin() {
    }

    public static IMavenProjectRegistry getMavenProjectRegistry() {
        return REGISTRY;
    }
}
