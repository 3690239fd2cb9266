/*
 * Eclipse background job that keeps, per project, three snapshots: style constants of the built-in
 * theme classes found in com.vaadin.ui.themes on the classpath, the groups of add-on component
 * classes, and the Vaadin library version. create builds the job, registers a listener that
 * reschedules it when the plug-in bundle becomes active or when the project's classpath or sources
 * change, and schedules the first run. Each run reads themes, then components, then the version.
 * Each result is swapped whole into an AtomicReference, so the query methods read a complete
 * snapshot without locking. Change listeners are called only when a run produces component groups
 * that differ from the stored ones.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.designer.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.eclipse.ThemesSupport;
import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.util.VaadinVersion;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.server.ComponentClassGroup;
import com.vaadin.designer.server.ComponentClassGroups;
import com.vaadin.designer.server.ComponentsList;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.ui.AbstractComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class ProjectComponentsImpl extends Job implements ProjectComponents, ThemesSupport {

    public static final String COM_VAADIN_UI_THEMES_PCKG = "com.vaadin.ui.themes";

    private static final Logger LOG = Logger.getLogger(ProjectComponentsImpl.class.getName());

    /**
     * Keyed by the simple class name of each theme class, not its qualified name; starts empty and
     * is replaced as a whole by readThemeClasses, so lookups before the first successful read
     * return no data.
     */
    private final AtomicReference<Map<String, BuiltInThemeData>> myBuiltInClasses;

    /**
     * Starts at EMPTY_GROUPS, so a scan that also yields EMPTY_GROUPS fires no change event and
     * triggers no info scan.
     */
    private final AtomicReference<ComponentClassGroups> myGroups;

    private final List<ProjectComponentsChangeListener> myListeners;

    private final ComponentInfoScanner myScanner = new ComponentInfoScanner(this);

    /**
     * Held weakly, so getProject can return null once the project object is gone; the scanning
     * methods check for null before use.
     */
    private final WeakReference<IProject> myProject;

    /**
     * Null until a version lookup returns a non-null value; getVersion fills it on demand if no
     * run has done so yet.
     */
    private final AtomicReference<VaadinVersion> myVersion;

    private ProjectComponentsImpl(IProject project) {
        super(Messages.Scanning_job_name);
        myProject = new WeakReference<>(project);

        myListeners = new CopyOnWriteArrayList<>();
        myGroups = new AtomicReference<>(ComponentClassGroups.EMPTY_GROUPS);

        myVersion = new AtomicReference<>();

        Map<String, BuiltInThemeData> emptyList = Collections.emptyMap();
        myBuiltInClasses = new AtomicReference<>(emptyList);

        // Marks the job as a system background job rather than one the user started, so the scan
        // runs without user-facing progress.
        setUser(false);
    }

    /**
     * The listener is registered before the first schedule, so bundle or Java model events that
     * arrive during the first run can still queue another run.
     */
    public static final ProjectComponents create(IProject project, BundleContext context) {
        ProjectComponentsImpl components = new ProjectComponentsImpl(project);
        ProjectComponentsScheduleListener.registerListener(context, components);
        components.schedule();
        return components;
    }

    @Override
    public void addProjectComponentsChangeListener(ProjectComponentsChangeListener listener) {
        myListeners.add(listener);
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Asking for VaadinVersion may run a synchronous version lookup through getVersion when no
        // version is cached yet.
        if (adapter.equals(VaadinVersion.class)) {
            return getVersion();
        } else if (adapter.equals(ComponentInfoService.class)) {
            return getScanner();
        }
        return super.getAdapter(adapter);
    }

    @Override
    public Set<String> getAllComponents() {
        // Merges the classes of every group into one set, so a class listed in several groups
        // appears once.
        Collection<ComponentClassGroup> groups = getComponents().getGroups();
        Set<String> resultFqns = new HashSet<>();
        for (ComponentClassGroup group : groups) {
            resultFqns.addAll(group.getClasses());
        }
        return resultFqns;
    }

    @Override
    public Collection<String> getBuiltInStyleClasses() {
        return myBuiltInClasses.get().keySet();
    }

    @Override
    public ComponentClassGroups getComponents() {
        return myGroups.get();
    }

    @Override
    public IProject getProject() {
        return myProject.get();
    }

    @Override
    public String getStyleConstant(String themeClass, String styleValue) {
        BuiltInThemeData data = myBuiltInClasses.get().get(themeClass);
        return data == null ? null : data.getConstant(styleValue);
    }

    @Override
    public Collection<String> getStyleConstants(String themeClass) {
        BuiltInThemeData data = myBuiltInClasses.get().get(themeClass);
        if (data == null) {
            return Collections.emptyList();
        }
        return data.getConstants();
    }

    @Override
    public String getStyleValue(String themeClass, String constantName) {
        BuiltInThemeData data = myBuiltInClasses.get().get(themeClass);
        return data == null ? null : data.getValue(constantName);
    }

    @Override
    public String getBuildInTheme(String themeClass) {
        // Returns the same theme name whatever themeClass is passed.
        return "ValoTheme";
    }

    @Override
    public void refresh() {
        // Uses Job.schedule, which does not start a second parallel run; a job that is already
        // waiting stays queued once, and a running one runs again after it finishes.
        schedule();
    }

    @Override
    public void removeProjectComponentsChangeListener(ProjectComponentsChangeListener listener) {
        myListeners.remove(listener);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        Bundle bundle = VisualDesignerPlugin.getInstance().getBundle();
        // When the plug-in bundle is not active yet, the run ends without scanning; the bundle
        // listener calls refresh again once the bundle reaches ACTIVE.
        if (bundle.getState() != Bundle.ACTIVE) {
            return Status.OK_STATUS;
        }
        // The order matters for readers: theme data is published first, then components (which
        // also rescans component info and notifies listeners), then the version.
        monitor.beginTask(Messages.Scanning_job_task_start, 4);
        readThemeClasses();
        monitor.worked(1);
        updateComponents();
        monitor.worked(1);
        updateVersion();
        monitor.worked(1);
        monitor.done();
        return Status.OK_STATUS;
    }

    private void collectConstants(BuiltInThemeData data, IType type) throws JavaModelException {
        // The supertype hierarchy of any class ends at Object, which is skipped here.
        if (type.getFullyQualifiedName().equals(Object.class.getName())) {
            // class Object holds no theme constants - just ignore it
            return;
        }
        IField[] fieldsToScan = type.getFields();
        for (IField field : fieldsToScan) {
            // Fields of an interface are implicitly public static final, so all of them are taken;
            // class fields must carry all three modifiers. getConstant yields null for fields
            // without a compile-time constant value, and those are dropped.
            if (type.isInterface() || isConstant(field)) {
                String name = field.getElementName();
                Object value = field.getConstant();
                if (value != null) {
                    data.addConstant(name, value.toString());
                }
            }
        }
    }

    private ComponentInfoScanner getScanner() {
        return myScanner;
    }

    /**
     * Lazy path: the first caller before any successful run pays for the lookup, and a null result
     * leaves the cache empty so the next call tries again.
     */
    private VaadinVersion getVersion() {
        VaadinVersion version = myVersion.get();
        if (version == null) {
            return updateVersion();
        }
        return version;
    }

    private boolean isConstant(IField field) throws JavaModelException {
        if (Flags.isPublic(field.getFlags()) && Flags.isStatic(field.getFlags()) && Flags.isFinal(field.getFlags())) {
            return true;
        }
        return false;
    }

    private boolean isProjectOpen() {
        IProject project = getProject();
        if (project != null && project.isOpen()) {
            return true;
        }
        return false;
    }

    private void notifyProjectComponentsChange(ProjectComponentsChangeEvent event) {
        for (ProjectComponentsChangeListener listener : myListeners) {
            listener.projectComponentsChanged(event);
        }
    }

    /**
     * Returns null for non-public types and for types that are neither a class nor an interface,
     * so callers store only public classes and interfaces.
     */
    private BuiltInThemeData parseClass(IType clazz) throws JavaModelException {
        if (!Flags.isPublic(clazz.getFlags())) {
            return null;
        }
        if (!clazz.isInterface() && !clazz.isClass()) {
            return null;
        }

        BuiltInThemeData data = new BuiltInThemeData(clazz.getFullyQualifiedName());
        // The supertype hierarchy includes the focus type itself, so its own constants are
        // collected along with those inherited from every interface and superclass; interfaces are
        // visited before classes.
        ITypeHierarchy hierarchy = clazz.newSupertypeHierarchy(new NullProgressMonitor());
        for (IType type : hierarchy.getAllInterfaces()) {
            collectConstants(data, type);
        }
        for (IType type : hierarchy.getAllClasses()) {
            collectConstants(data, type);
        }
        return data;
    }

    private void readClassFile(Map<String, BuiltInThemeData> themes, IJavaElement element) throws JavaModelException {
        IClassFile file = (IClassFile) element;
        for (IJavaElement child : file.getChildren()) {
            if (child.getElementType() == IJavaElement.TYPE) {
                IType clazz = (IType) child;
                BuiltInThemeData data = parseClass(clazz);
                if (data != null) {
                    // Keyed by simple name, so two theme classes with the same name in different
                    // package roots collapse into one entry, the one read later winning.
                    themes.put(clazz.getElementName(), data);
                }
            }
        }
    }

    private void readPackage(Map<String, BuiltInThemeData> themes, IPackageFragment pckg) throws JavaModelException {
        IJavaElement[] elements = pckg.getChildren();
        for (IJavaElement element : elements) {
            // Only CLASS_FILE children are read, so the package is read only where it comes from
            // binary roots, not from source compilation units.
            if (element.getElementType() == IJavaElement.CLASS_FILE) {
                readClassFile(themes, element);
            }
        }
    }

    private void readThemeClasses() {
        IProject project = getProject();
        if (project != null && isProjectOpen()) {
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return;
            }
            try {
                IPackageFragmentRoot[] pckgs = javaProject.getPackageFragmentRoots();
                List<IPackageFragment> pckgFragments = new ArrayList<>();
                for (IPackageFragmentRoot root : pckgs) {
                    // IPackageFragmentRoot#getPackageFragment can return
                    // non existing package fragment so take care to check it
                    IPackageFragment pckg = root.getPackageFragment(COM_VAADIN_UI_THEMES_PCKG);
                    if (pckg.exists()) {
                        pckgFragments.add(pckg);
                    }
                }
                // A fresh map is filled and published only after every package was read; if a
                // JavaModelException is thrown midway, the previous map stays in place.
                Map<String, BuiltInThemeData> themes = new HashMap<>();
                for (IPackageFragment pckg : pckgFragments) {
                    readPackage(themes, pckg);
                }
                myBuiltInClasses.set(themes);
            } catch (JavaModelException e) {
                LOG.log(Level.SEVERE, null, e);
            }

        }
    }

    /**
     * Returns EMPTY_GROUPS when the project is missing, closed, or the hierarchy setup throws;
     * with an invalid hierarchy it returns the groups of an empty ComponentsList instead.
     */
    private ComponentClassGroups scanProject() {
        IProject project = getProject();
        if (project != null && isProjectOpen()) {
            try {
                ClassHierarchyReflectiveInfo<AbstractComponent> classInfo = ClassHierarchyReflectiveInfo.getComponentHierarchy(project);
                ComponentsList list = new ComponentsList();
                if (classInfo.isValid()) {
                    // A new RootIdentity per scan, so the core jar is determined afresh each time
                    // the classpath may have changed.
                    final RootIdentity coreComponentIdentity = new RootIdentity();
                    for (IType type : classInfo.getComponents()) {
                        IPackageFragmentRoot root = (IPackageFragmentRoot) type.getAncestor(IType.PACKAGE_FRAGMENT_ROOT);
                        // Components from the core root are skipped; every component from any
                        // other root is registered as an add-on.
                        boolean coreComponent = coreComponentIdentity.isExpectedRoot(root);
                        if (!coreComponent) {
                            list.registerAddonComponentClass(type.getFullyQualifiedName());
                        }
                    }
                }
                return list.getComponentGroups();
            } catch (CoreException e) {
                VisualDesignerPluginUtil.handleBackgroundException(getProject(), IStatus.ERROR, "Failed to setup component list", e);
            }
        }
        return ComponentClassGroups.EMPTY_GROUPS;
    }

    private void updateComponents() {
        IProject project = getProject();
        if (project == null) {
            return;
        }
        ComponentClassGroups components = scanProject();
        ComponentClassGroups oldComponents = myGroups.get();
        // The compareAndSet makes sure only a run that actually replaced the stored groups rescans
        // and notifies; if the value changed in between, this run's result is dropped silently.
        if (!Objects.equals(components, oldComponents) && myGroups.compareAndSet(oldComponents, components)) {
            try {
                // The info scan runs before listeners are told, so listeners see component info
                // that matches the new groups; a scan failure is reported but listeners are still
                // notified.
                getScanner().scan();
            } catch (CoreException e) {
                VisualDesignerPluginUtil.handleBackgroundException(getProject(), IStatus.ERROR, "Failed to setup component list", e);
            }
            notifyProjectComponentsChange(new ProjectComponentsChangeEvent(project, components));
        }
    }

    /**
     * A null lookup result keeps the previously stored version and returns it; null is returned
     * only when the project is gone, the lookup throws, or no version was ever found.
     */
    private VaadinVersion updateVersion() {
        IProject project = getProject();
        if (project == null) {
            return null;
        }
        try {
            VaadinVersion version = VisualDesignerPluginUtil.getVaadinLibraryVersion(project);
            if (version != null) {
                myVersion.set(version);
            }
            return myVersion.get();
        } catch (CoreException e) {
            VisualDesignerPluginUtil.handleBackgroundException(getProject(), IStatus.ERROR, null, e);
            return null;
        }
    }

    /**
     * Holds a strong reference to the components object, so it stays reachable as long as this
     * listener stays registered with JavaCore or the bundle context.
     */
    private static class ProjectComponentsScheduleListener implements BundleListener, IElementChangedListener {

        private ProjectComponents projectComponents;

        ProjectComponentsScheduleListener(ProjectComponents projectComponents) {
            this.projectComponents = projectComponents;
        }

        /**
         * One instance serves both the Java model and OSGi bundle events, so each removal below
         * must name the registry it leaves.
         */
        public static void registerListener(BundleContext context, ProjectComponents projectComponents) {
            ProjectComponentsScheduleListener listener = new ProjectComponentsScheduleListener(projectComponents);
            JavaCore.addElementChangedListener(listener);
            context.addBundleListener(listener);
        }

        @Override
        public void bundleChanged(BundleEvent e) {
            // The plugin instance may already be gone; nothing to do then.
            if (VisualDesignerPlugin.getInstance() == null) {
                return;
            }

            Bundle bundle = e.getOrigin();
            // Events for other bundles are ignored; only state changes of this plug-in's own
            // bundle matter.
            if (bundle == VisualDesignerPlugin.getInstance().getBundle()) {

                BundleContext context = bundle.getBundleContext();
                switch (bundle.getState()) {
                case Bundle.ACTIVE:
                    // Scan once the plugin has become active.
                    projectComponents.refresh();
                    // Only the bundle listener is removed after activation; the element listener
                    // stays and keeps driving rescans.
                    context.removeBundleListener(this);
                    break;
                case Bundle.STOPPING:
                    // Plugin is stopping: unregister all listeners
                    JavaCore.removeElementChangedListener(this);
                    context.removeBundleListener(this);
                    break;
                default:
                    // Other states of this bundle, such as RESOLVED or STARTING, are only logged
                    // and keep both listeners registered.
                    LOG.warning("Unhandled bundle state " + bundle.getState());
                    break;
                }
            }
        }

        @Override
        public void elementChanged(ElementChangedEvent e) {
            if (VisualDesignerPlugin.getInstance() == null || !isProjectOpen()) {
                // Cannot eliminate project from listener checks as we
                // cannot use it when deleting the project. So remove this
                // very listener in such a case, or once the plug-in has stopped.
                JavaCore.removeElementChangedListener(this);
                return;
            }

            IJavaElementDelta delta = e.getDelta();
            // Classpath changes are tested first because they are found at project level without
            // looking into package contents.
            if (hasClassPathChanges(delta) || hasSourceChanges(delta)) {
                projectComponents.refresh();
            }
        }

        /**
         * Together with hasSourceChanges this walks the delta tree recursively, descending only
         * where the F_CHILDREN flag says children changed, and stops at the first child that
         * counts.
         */
        private boolean hasChangedChildren(IJavaElementDelta delta) {
            if ((delta.getFlags() & IJavaElementDelta.F_CHILDREN) > 0) {
                for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
                    boolean hasChanges = hasSourceChanges(childDelta);
                    if (hasChanges) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A delta on the Java project itself counts when any child is affected. Below it, anything
         * inside a package named com.vaadin.ui.themes counts at once; elements without a package
         * ancestor, such as package roots, never count here.
         */
        private boolean hasChangedElement(IJavaElementDelta delta, IJavaElement element) {
            IJavaProject javaProject = element.getJavaProject();
            if (javaProject.equals(element)) {
                if (delta.getAffectedChildren().length > 0) {
                    return true;
                }
            } else {
                IPackageFragment pckg = (IPackageFragment) element.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
                if (pckg != null) {
                    if (COM_VAADIN_UI_THEMES_PCKG.equals(pckg.getElementName())) {
                        return true;
                    }
                    // A delta without changed children is itself the change (a compilation unit
                    // added, removed or edited), so it counts; otherwise its children decide.
                    return (delta.getFlags() & IJavaElementDelta.F_CHILDREN) == 0 || hasChangedChildren(delta);
                }
            }
            return false;
        }

        private boolean hasClassPathChanges(IJavaElementDelta delta) {
            IJavaElement element = delta.getElement();
            if (element instanceof IJavaProject) {
                IJavaProject javaProject = (IJavaProject) element;
                if (javaProject.getProject().equals(projectComponents.getProject())) {
                    // Either a raw or a resolved classpath change on the watched project counts;
                    // deltas for any other project are ignored.
                    boolean classpathChange = (delta.getFlags() & IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED) != 0
                            || (delta.getFlags() & IJavaElementDelta.F_CLASSPATH_CHANGED) != 0;
                    return classpathChange;
                }
                return false;
            }
            // Non-project elements, such as the Java model root, are searched through their
            // affected children until project-level deltas are reached.
            for (IJavaElementDelta deltaChild : delta.getAffectedChildren()) {
                if (hasClassPathChanges(deltaChild)) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasSourceChanges(IJavaElementDelta delta) {
            // The test is equality, not a bit test: a delta whose only flag is F_CHILDREN just
            // forwards to its children, while any delta with other flags is judged here by its
            // element.
            if (delta.getFlags() == IJavaElementDelta.F_CHILDREN) {
                return hasChangedChildren(delta);
            }
            IJavaElement element = delta.getElement();
            IJavaProject javaProject = element.getJavaProject();
            // Elements outside the watched project, or without a Java project, never trigger a
            // refresh.
            if (javaProject != null && projectComponents.getProject().equals(javaProject.getProject())) {
                return hasChangedElement(delta, element);
            }
            return false;
        }

        private boolean isProjectOpen() {
            IProject project = projectComponents.getProject();
            if (project != null && project.isOpen()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Latches onto the first root that passes the check and from then on accepts only that exact
     * root. Example: if components come from binary roots A and then B, both named with the
     * vaadin-server- prefix, A is taken as core and the components in B are registered as add-ons.
     */
    private static class RootIdentity {
        private IPackageFragmentRoot validRoot;

        public boolean isExpectedRoot(IPackageFragmentRoot root) {
            if (validRoot == null && isExpectedRootCheck(root)) {
                validRoot = root;
                return true;
            }
            return Objects.equals(validRoot, root);
        }

        private boolean isExpectedRootCheck(IPackageFragmentRoot root) {
            try {
                // A root counts as core only if it is a binary root, such as a jar, whose name
                // starts with the vaadin-server- prefix; a JavaModelException is logged and the
                // root is treated as not core.
                if (root.getKind() == IPackageFragmentRoot.K_BINARY
                        && root.getElementName().startsWith("vaadin-server-")) {
                    return true;
                }
            } catch (JavaModelException e) {
                LOG.log(Level.SEVERE, "Invalid package fragment root.", e);
            }
            return false;
        }

    }
}
