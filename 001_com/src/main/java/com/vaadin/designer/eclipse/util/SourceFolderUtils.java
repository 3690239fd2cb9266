package com.vaadin.designer.eclipse.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;

/**
 * Util class for finding the right source and resources folder in which a
 * IJavaElement lives and which we can use for saving and resolving our files.
 * 
 */
public final class SourceFolderUtils {

    private static final Logger LOGGER = Logger
            .getLogger(SourceFolderUtils.class.getCanonicalName());

    private SourceFolderUtils() {
    }

    /**
     * Throws IllegalArgumentException for a project that is not Maven. A null root from
     * getResourcesRootFolder would give a NullPointerException here.
     */
    public static IPath getMavenResourcesRootFolder(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IJavaProject jproject = JavaCore.create(p);
            return getResourcesRootFolder(jproject).getPath();
        } else {
            throw new IllegalArgumentException(
                    "The provided project is not maven project");
        }
    }

    /**
     * Also throws when the project is Maven but the registry has no facade for it yet.
     */
    public static IPath[] getMavenResourcesRootFolders(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IMavenProjectFacade f = getMavenFacade(p);
            if (f != null) {
                return f.getResourceLocations();
            }
        }
        throw new IllegalArgumentException(
                "The provided project is not maven project");
    }

    public static IPath getMavenSourceRootFolder(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IJavaProject jproject = JavaCore.create(p);
            return getSourceRootFolder(jproject).getPath();
        } else {
            throw new IllegalArgumentException(
                    "The provided project is not maven project");
        }
    }

    public static IPath[] getMavenSourceRootFolders(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IMavenProjectFacade f = getMavenFacade(p);
            if (f != null) {
                return f.getCompileSourceLocations();
            }
        }
        throw new IllegalArgumentException(
                "The provided project is not maven project");
    }

    /**
     * Returns the resources root folder, e.g src/main/resources, if it exists
     * for the subtree in which the java element lives.
     * 
     * @param elem
     *            The element whose project you want to retrieve resource folder
     *            from
     * @return The resources folder, or if no resource folder can be found, null
     */
    public static IPackageFragmentRoot getResourcesRootFolder(
            IJavaElement elem) {
        if (elem == null) {
            return null;
        }

        try {
            IMavenProjectFacade mavenFacade = getMavenFacade(elem
                    .getJavaProject().getProject());
            // A null location list makes MavenFilter reject every root, so only the
            // exclusion-pattern check can match.
            SourceFilter filter = new MavenFilter(
                    (mavenFacade == null) ? null : mavenFacade
                            .getResourceLocations());

            // A root passes if it is a declared Maven resource folder or if it has a "**"
            // exclusion pattern.
            IPackageFragmentRoot sourceFolder = getSourceFolder(elem,
                    new CompoundSourceFilter(new SourceFilter[] { filter,
                            new ResourceFilter() }));
            return sourceFolder;
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "No resource folder.", e);
        }

        return null;
    }

    /**
     * Returns the source root folder, for example src/main/java, of the subtree
     * in where the java element lives. It returns the default src folder,
     * however prioritizes the folder that is among the non-resource source
     * folders.
     * 
     * @param elem
     *            The element whose project you want to retrieve java folder
     *            from
     * @return The source folder
     */
    public static IPackageFragmentRoot getSourceRootFolder(IJavaElement elem) {
        if (elem == null) {
            return null;
        }

        try {
            IMavenProjectFacade mavenFacade = getMavenFacade(elem
                    .getJavaProject().getProject());
            SourceFilter filter1 = new MavenFilter(
                    (mavenFacade == null) ? null : mavenFacade
                            .getCompileSourceLocations());
            SourceFilter filter2 = new MavenFilter(
                    (mavenFacade == null) ? null : mavenFacade
                            .getResourceLocations());

            // The filters are combined with OR, so any root that is not a Maven resource folder
            // already passes; filter1 only matters for roots that are resource folders.
            IPackageFragmentRoot sourceFolder = getSourceFolder(elem,
                    new CompoundSourceFilter(new SourceFilter[] {
                            new NegateFilter(filter2), filter1,
                            new NegateFilter(new ResourceFilter()) }));
            return sourceFolder;
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "No java folder.", e);
        }

        return null;
    }

    private static IMavenProjectFacade getMavenFacade(IProject p) {
        IMavenProjectRegistry pm = MavenPlugin.getMavenProjectRegistry();
        // Returns null for a project the registry does not know as Maven. Callers must check for
        // that.
        return pm.create(p, new NullProgressMonitor());
    }

    // tries to return the most relevant resources folder by first looking at
    // the
    // scope, e.g a file or package selection, then the whole classpathentry
    // that
    // encloses the item, then if none, the first resource folder, and at last
    // the root of the project.
    private static IPackageFragmentRoot getSourceFolder(IJavaElement elem,
            SourceFilter filter) throws JavaModelException {
        // The folder enclosing the element wins whenever it passes the filter. Other roots are
        // tried only after that.
        IPackageFragmentRoot initRoot = JavaModelUtil
                .getPackageFragmentRoot(elem);
        if (initRoot != null && filter.isOK(initRoot)) {
            return initRoot;
        }

        IJavaProject jproject = elem.getJavaProject();
        if (jproject != null) {
            List<IPackageFragmentRoot> sourceFolders = getSourceFolders(
                    jproject);
            for (IPackageFragmentRoot sourceFolder : sourceFolders) {
                if (filter.isOK(sourceFolder)) {
                    return sourceFolder;
                }
            }

            // If no root passes, the element's own root is still returned, so the result may not
            // match the filter.
            if (initRoot != null) {
                return initRoot;
            }

            if (sourceFolders.size() > 0) {
                return sourceFolders.get(0);
            }

            // Last resort: the project itself as a root when it has no source folders.
            return jproject.getPackageFragmentRoot(jproject.getResource());
        }
        return null;
    }

    private static List<IPackageFragmentRoot> getSourceFolders(
            IJavaProject jproject) throws JavaModelException {
        List<IPackageFragmentRoot> sourceFolders = new LinkedList<IPackageFragmentRoot>();

        // A missing or nonexistent project gives an empty list rather than an exception.
        if (jproject != null && jproject.exists()) {
            IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();

            for (int i = 0; i < roots.length; i++) {
                if (roots[i]
                        .getKind() == IPackageFragmentRoot.K_SOURCE) {
                    sourceFolders.add(roots[i]);
                }
            }

        }

        return sourceFolders;
    }

    // checks if a source folder has an exclusion pattern starting with "**".
    private static boolean isExclusionPatternPresent(
            IPackageFragmentRoot sourceFolder) throws JavaModelException {
        IPath[] exclusionPatterns = sourceFolder.getResolvedClasspathEntry()
                .getExclusionPatterns();
        if (exclusionPatterns != null && exclusionPatterns.length > 0) {
            for (IPath path : exclusionPatterns) {
                if (path.segmentCount() > 0
                        && path.segment(0).equals("**")) { // $NON-NLS-1$
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * A filter that validates a single package fragment root. Returning true
     * reflects that the validation passed.
     */
    public interface SourceFilter {
        boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException;
    }

    public static final class CompoundSourceFilter implements SourceFilter {

        private SourceFilter[] filters;

        public CompoundSourceFilter(SourceFilter[] filters) {
            this.filters = filters;
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            // OR semantics: the first passing filter wins, and an empty array rejects everything.
            for (SourceFilter sourceFilter : filters) {
                if (sourceFilter.isOK(sourceFolder)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * A filter that accepts any root that has exclusion patterns present, e.g
     * **
     */
    public static class ResourceFilter implements SourceFilter {

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            return SourceFolderUtils.isExclusionPatternPresent(sourceFolder);
        }

    }

    /**
     * A filter that verifies if a package root is among a group of package
     * roots.
     */
    private static class MavenFilter implements SourceFilter {
        private IPath[] sourcesLocations;

        public MavenFilter(IPath[] sourcesLocations) {
            this.sourcesLocations = sourcesLocations;
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            if (sourcesLocations != null) {
                for (IPath iPath : sourcesLocations) {
                    // The first segment, the project name, is removed from the workspace path so
                    // it can be compared with Maven's project-relative locations.
                    if (sourceFolder.getPath().removeFirstSegments(1)
                            .equals(iPath)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    // negates the result of another package root filter
    private static class NegateFilter implements SourceFilter {
        private final SourceFilter myDelegate;

        public NegateFilter(SourceFilter delegate) {
            myDelegate = delegate;
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            return !myDelegate.isOK(sourceFolder);
        }

    }

}
