/*
 * Plugin activator that attaches per-project services as Eclipse session properties: a
 * ProjectComponents object, an EditorApplicationServerImpl and a LogHandler. initProject creates
 * each only when its property is absent, so it can run repeatedly: from start, from workspace
 * changes that add or open projects, and from Java model changes to project content. The Java
 * element listener is registered once the bundle is ACTIVE, either directly or through a bundle
 * listener that then removes itself. stop removes the listeners and clears the shared instance.
 */
package com.vaadin.designer.eclipse;

import com.vaadin.designer.eclipse.editors.LogHandler;
import com.vaadin.designer.eclipse.internal.EditorApplicationServerImpl;
import com.vaadin.designer.eclipse.internal.ProjectComponentsImpl;
import com.vaadin.designer.eclipse.util.BrowserUtil;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * The activator class controls the plug-in life cycle.
 */
public class VisualDesignerPlugin extends AbstractUIPlugin {

    public static final String NAME = Messages.Plugin_title;

    public static final String PLUGIN_HOMEPAGE = "http://designer.example";

    public static final String PLUGIN_ID = "com.vaadin.designer";

    private static final QualifiedName COMPONENTS_QNAME = VisualDesignerPluginUtil
            .getQualifiedName(ProjectComponents.class);

    /**
     * Set in start before any listener is registered, because the listeners read it to reach the
     * bundle context; null after stop.
     */
    private static volatile VisualDesignerPlugin instance;

    private static final QualifiedName LOG_HANDLER_QNAME = VisualDesignerPluginUtil
            .getQualifiedName(Handler.class);

    private static final QualifiedName SERVER_QNAME = VisualDesignerPluginUtil
            .getQualifiedName(EditorApplicationServer.class);

    private final JavaModelListener myListener = new JavaModelListener();

    private final IResourceChangeListener resourceChangeListener = new ResourceChangeListener();

    /**
     * Returns the shared instance.
     */
    public static VisualDesignerPlugin getInstance() {
        return instance;
    }

    /**
     * Synchronized on the project so two listeners firing together cannot both create a service.
     * Session properties last only for the workspace session, so they are rebuilt after a restart.
     * A CoreException, such as on a closed project, is reported through handleBackgroundException
     * and leaves the remaining properties unset.
     */
    private static void initProject(IProject project, BundleContext context) {
        try {
            synchronized (project) {
                Object components = project
                        .getSessionProperty(COMPONENTS_QNAME);
                if (components == null) {
                    components = ProjectComponentsImpl.create(project, context);
                    project.setSessionProperty(
                            VisualDesignerPluginUtil
                                    .getQualifiedName(ProjectComponents.class),
                            components);
                }

                Object server = project.getSessionProperty(SERVER_QNAME);
                if (server == null) {
                    project.setSessionProperty(SERVER_QNAME,
                            new EditorApplicationServerImpl(project));
                }

                Object logHandler = project
                        .getSessionProperty(LOG_HANDLER_QNAME);
                if (logHandler == null) {
                    project.setSessionProperty(LOG_HANDLER_QNAME,
                            new LogHandler(project));
                }
            }
        } catch (CoreException e) {
            VisualDesignerPluginUtil.handleBackgroundException(project,
                    IStatus.ERROR, null, e);
        }
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before initOpenedProjects and the listener registrations, which all read it.
        instance = this;
        BrowserUtil.isBrowserSupported();

        initOpenedProjects(context);

        context.addBundleListener(myListener);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(
                resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
        // During start the bundle is normally still STARTING, so this usually registers nothing
        // and bundleChanged adds the Java element listener when the ACTIVE event arrives.
        myListener.initProjects();

    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // The bundle listener may already have removed itself; removing an absent listener does
        // nothing.
        context.removeBundleListener(myListener);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(
                resourceChangeListener);
        JavaCore.removeElementChangedListener(myListener);

        instance = null;
    }

    private void initOpenedProjects(BundleContext context) {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
                .getProjects()) {
            if (project.isOpen()) {
                initProject(project, context);
            }
        }
    }

    /**
     * Reacts to POST_CHANGE events, the only type it is registered for, by initializing projects
     * that were added or opened.
     */
    static final class ResourceChangeListener implements
            IResourceChangeListener {
        private ResourceChangeListener() {
        }

        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
                List<IProject> newProjects = getNewProjects(event.getDelta());
                for (IProject newProject : newProjects) {
                    initProject(
                            newProject,
                            VisualDesignerPlugin.instance.getBundle()
                                    .getBundleContext());
                }
            }
        }

        private List<IProject> getNewProjects(IResourceDelta delta) {
            final List<IProject> newProjects = new LinkedList<IProject>();
            try {
                delta.accept(new IResourceDeltaVisitor() {
                    @Override
                    public boolean visit(IResourceDelta delta)
                            throws CoreException {
                        if (delta.getResource().getType() == IResource.PROJECT) {
                            // The OPEN flag marks both opening and closing, so isAccessible keeps
                            // only projects that are open now.
                            if ((delta.getKind() == IResourceDelta.ADDED || (delta
                                    .getFlags() & IResourceDelta.OPEN) != 0)) {
                                IProject newProject = (IProject) delta
                                        .getResource();
                                if (newProject.isAccessible()) {
                                    newProjects.add(newProject);
                                }
                            }
                        }
                        // Returning true only for the workspace root visits just its direct
                        // children, the projects, and nothing below them.
                        return delta.getResource().getType() == IResource.ROOT ? true
                                : false;
                    }
                });
            } catch (CoreException ce) {
                // On a visitor failure the projects gathered so far are still returned.
                VisualDesignerPluginUtil.handleBackgroundException(ce);
            }
            return newProjects;
        }
    }

    /**
     * One object acts as both the bundle listener and the Java element listener.
     */
    private static class JavaModelListener implements BundleListener,
            IElementChangedListener {

        @Override
        public void bundleChanged(BundleEvent event) {
            Bundle bundle = instance.getBundle();
            // Once the plug-in bundle reaches ACTIVE the listener removes itself, so this path
            // registers the element listener only once.
            if (event.getBundle().equals(bundle)
                    && bundle.getState() == Bundle.ACTIVE) {
                bundle.getBundleContext().removeBundleListener(this);
                initProjects();
            }
        }

        @Override
        public void elementChanged(ElementChangedEvent event) {
            if (event == null || event.getDelta() == null) {
                return;
            }
            IJavaElementDelta delta = event.getDelta();
            // Only deltas rooted at the Java model are handled
            if (delta.getElement() != delta.getElement().getJavaModel()) {
                return;
            }
            handleDelta(delta);
        }

        void initProjects() {
            Bundle bundle = instance.getBundle();
            if (bundle.getState() == Bundle.ACTIVE) {
                JavaCore.addElementChangedListener(this);
            }
        }

        /**
         * Walks down from the model delta: a Java project with F_CONTENT is initialized again, any
         * other element with F_CHILDREN has its children visited, and project deltas are not
         * descended. Example: model delta with F_CHILDREN, then a project delta with F_CONTENT,
         * leads to initProject for that project.
         */
        private void handleDelta(IJavaElementDelta delta) {
            IJavaElement element = delta.getElement();
            if (element instanceof IJavaProject) {
                if ((delta.getFlags() & IJavaElementDelta.F_CONTENT) > 0) {
                    initProject(((IJavaProject) element).getProject(),
                            instance.getBundle().getBundleContext());
                }
            } else {
                if ((delta.getFlags() & IJavaElementDelta.F_CHILDREN) > 0) {
                    for (IJavaElementDelta childDelta : delta
                            .getAffectedChildren()) {
                        handleDelta(childDelta);
                    }
                }
            }
        }
    }
}
