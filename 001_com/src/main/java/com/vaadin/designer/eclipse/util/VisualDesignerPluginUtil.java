package com.vaadin.designer.eclipse.util;

import com.vaadin.designer.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.VisualDesignerPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jst.ws.internal.common.J2EEUtils;
import org.eclipse.osgi.service.localization.LocaleProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.services.IServiceLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Utilities for the Visual Designer plugin.
 */
public class VisualDesignerPluginUtil {
    public static final String FEEDBACK_EMAIL_ADDRESS = "feedback@designer.example";

    /**
     * Filename for the CSS style file.
     */
    private static final String STYLES_CSS = "styles.css";

    private static final String VALUE = "value";

    private static final String STYLES_SCSS = "styles.scss";

    private static final String UI = "com.vaadin.ui.UI";

    private static final String THEME = "com.vaadin.annotations.Theme";

    private static final Logger LOGGER = Logger.getLogger(VisualDesignerPluginUtil.class.getCanonicalName());

    /**
     * Smart mail sender for sending error messages to developers.
     */
    private static final SmartErrorMailSender MAIL_SENDER = new SmartErrorMailSender();

    public static IContextActivation activateContext(IServiceLocator serviceLocator, String contextID) {
        Object contextService = serviceLocator.getService(IContextService.class);
        if (contextService instanceof IContextService) {
            return ((IContextService) contextService).activateContext(contextID);
        }
        return null;
    }

    public static IContextActivation activateDesignerContext(IServiceLocator serviceLocator) {
        return activateContext(serviceLocator, "com.vaadin.designer.eclipse.context");
    }

    public static boolean addErrorBufferListener(ErrorBufferListener ebl) {
        return MAIL_SENDER.addErrorBufferListener(ebl);
    }

    /**
     * Creates a folder resource. If the folder already exists it will not be
     * recreated.
     * 
     * @param folder
     *            the handle of the folder resource to create.
     */
    public static void createFolder(IFolder folder) {
        // Missing parent folders are created first by recursion, because IFolder.create fails when
        // the parent does not exist. A failure is logged and not rethrown.
        if (!folder.exists()) {
            IContainer parent = folder.getParent();
            if (parent instanceof IFolder) {
                createFolder((IFolder) parent);
            }
            try {
                // force=true tolerates a folder that already exists on disk but not in the
                // workspace. local=true creates it on disk.
                folder.create(true, true, new NullProgressMonitor());
            } catch (CoreException e) {
                LOGGER.log(Level.SEVERE, "Can't create folder", e);
            }
        }
    }

    public static void deactivateContext(IContextActivation contextActivation) {
        contextActivation.getContextService().deactivateContext(contextActivation);
    }

    /**
     * Displays the given error message in a dialog and logs the error.
     * 
     * @param message
     *            the error message
     * @param ex
     *            the error exception
     * @param shell
     *            the parent shell for the error dialog
     */
    public static void displayError(String message, Throwable ex, Shell shell) {
        // The dialog is shown only while the shell is visible. The error is always logged either
        // way.
        if (shell.isVisible()) {
            MessageDialog.openError(shell, "Error", message);
        }
        LOGGER.log(Level.WARNING, message, ex);
    }

    /**
     * Displays the given error message in a dialog with an opt-out and logs the
     * error.
     * 
     * @param project
     *            the project for which to store the opt-out
     * @param message
     *            the error message
     * @param ex
     *            the error exception
     * @param shell
     *            the parent shell for the error dialog
     * @param optionCaption
     *            the caption for the opt-out
     * @param optionState
     *            the default state for the opt-out option
     * @param optionKey
     *            the preference key for the opt-out option
     */
    public static void displayError(IProject project, String message, Throwable ex, Shell shell, String optionCaption,
            boolean optionState, String optionKey) {
        if (shell.isVisible()) {
            VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
            // The opt-out state is stored in this project's preferences under optionKey. If the
            // user opted out earlier, the dialog is suppressed.
            ScopedPreferenceStore projectPreferences = preferences.getProjectPreferences(project);
            DesignerMessageDialogWithToggle.openError(shell, "Error", message, optionCaption, optionState,
                    projectPreferences, optionKey);
        }
        LOGGER.log(Level.WARNING, message, ex);
    }

    /**
     * Shows the exception message in an information dialog.
     * 
     * @param ex
     *            the exception
     * @param message
     *            the title message
     * @param shell
     *            the parent shell to use for the dialog
     */
    public static void displayExceptionMessage(Exception ex, String message, Shell shell) {
        if (ex instanceof CoreException) {
            String exceptionMessage = ex.getMessage();
            // CoreException messages get the cause's message appended. When the cause has no
            // message, its toString is appended instead.
            if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                exceptionMessage += ("\ncaused by\n" + ex.getCause().getMessage());
            } else if (ex.getCause() != null) {
                exceptionMessage += ("\ncaused by\n" + ex.getCause());
            }
            MessageDialog.openInformation(shell, VisualDesignerPlugin.NAME, message + ":\n" + exceptionMessage);
        } else {
            // Other exceptions print a stack trace and show only their own message.
            ex.printStackTrace();
            MessageDialog.openInformation(shell, VisualDesignerPlugin.NAME, message + ":\n" + ex.getMessage());
        }
    }

    /**
     * Returns all source package fragment roots of the Java project sorted by
     * depth in the project.
     * 
     * Source roots directly under the project root will appear last in the
     * resulting array.
     * 
     * @param javaProject
     *            the java project
     * @return array of source package fragment roots
     * 
     * @throws JavaModelException
     *             if this element does not exist or if an exception occurs
     *             while accessing its corresponding resource.
     */
    public static IPackageFragmentRoot[] getAllSourcePackageFragmentRootsSorted(IJavaProject javaProject)
            throws JavaModelException {
        IPackageFragmentRoot[] packageFragmentRoots = javaProject.getPackageFragmentRoots();
        // Only take source modules
        List<IPackageFragmentRoot> sourceRootsList = new ArrayList<>();
        for (IPackageFragmentRoot packageFragRoot : packageFragmentRoots) {
            if (packageFragRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
                sourceRootsList.add(packageFragRoot);
            }
        }
        // Sort roots by path depth
        IPackageFragmentRoot[] sourceRoots = sourceRootsList.toArray(new IPackageFragmentRoot[sourceRootsList.size()]);
        Arrays.sort(sourceRoots, new Comparator<IPackageFragmentRoot>() {

            @Override
            public int compare(IPackageFragmentRoot o1, IPackageFragmentRoot o2) {
                // Sorts deepest paths first, so a root such as /p/src/main/java (4 segments) comes
                // before /p/src (2 segments). Segment counts are small, so the subtraction cannot
                // overflow.
                return o2.getPath().segmentCount() - o1.getPath().segmentCount();
            }
        });
        return sourceRoots;
    }

    public static IType[] getComponentClasses(IProject project, IType componentType, ITypeHierarchy typeHierarchy,
            IProgressMonitor monitor) throws JavaModelException {
        IJavaProject javaProject = JavaCore.create(project);
        // A null type or hierarchy gives an empty array rather than an exception.
        if (javaProject == null || componentType == null || typeHierarchy == null) {
            return new IType[] {};
        }
        return typeHierarchy.getAllSubtypes(componentType);
    }

    public static Locale getCurrentLocale() {
        ServiceReference[] references = null;
        Bundle bundle = Platform.getBundle("com.vaadin.designer");
        BundleContext bundleContext = bundle.getBundleContext();
        try {
            // Takes the first LocaleProvider service, if any. With no services, or with a null
            // locale, the JVM default locale is used.
            references = bundleContext.getAllServiceReferences(null, LocaleProvider.class.getName());
        } catch (InvalidSyntaxException e) {
            // should not happen.
        }
        if (references == null || references.length < 1) {
            return Locale.getDefault();
        }
        Object service = bundleContext.getService(references[0]);
        LocaleProvider localeProvider = (LocaleProvider) service;
        if (localeProvider != null) {
            Locale currentLocale = localeProvider.getLocale();
            // The service is released only when a provider was obtained. The locale is read before
            // that.
            bundleContext.ungetService(references[0]);
            if (currentLocale != null) {
                return currentLocale;
            }
        }
        return Locale.getDefault();
    }

    /**
     * 
     * Returns an icon specified with an ID
     * 
     * @param iconId
     *            one of the available icon id:s specified in
     *            {@link org.eclipse.ui.ISharedImages}
     * @return the shared image
     */
    public static Image getDefaultIcon(String iconId) {
        // The workbench shared images are checked first, then JDT UI images. An unknown id throws
        // instead of returning null.
        Image image;

        /* Checking images in Eclipse workbench. */
        image = PlatformUI.getWorkbench().getSharedImages().getImage(iconId);
        if (null != image) {
            return image;
        }

        /* Checking images in JavaUI. */
        image = JavaUI.getSharedImages().getImage(iconId);
        if (null != image) {
            return image;
        }

        throw new IllegalArgumentException("No image with id " + iconId + " exists");
    }

    /**
     * Searches for files using folder structure resource from plugin.xml. This
     * resource works either as packaged plugin or when running
     * 
     * @param resourceFolder
     *            the folder in the plugin
     * @return the files
     */
    public static Collection<File> getFiles(String resourceFolder) {
        return getFiles(resourceFolder, null);
    }

    /**
     * Searches for files using folder structure resource from plugin.xml. This
     * resource works either as packaged plugin or when running
     * 
     * @param resourceFolder
     *            the folder in the plugin
     * @param extension
     *            the file extension, or null to return all files in all
     *            subfolders
     * @return the files
     */
    public static Collection<File> getFiles(String resourceFolder, String extension) {
        Bundle bundle = Platform.getBundle("com.vaadin.designer");
        IPath path = Path.fromPortableString(resourceFolder);
        try {
            URL[] fileURLs = FileLocator.findEntries(bundle, path);
            Collection<File> files = new ArrayList<>();

            // This throws inside the try on purpose, so a missing folder takes the same logging
            // path as every other failure.
            if (fileURLs == null || fileURLs.length <= 0) {
                throw new Exception("Folder " + resourceFolder + " is missing or inaccessible.");
            }
            URL url1 = fileURLs[0];
            URL url = FileLocator.resolve(url1);
            File folder = new File(url.getPath());

            // A folder on disk means the bundle is unpacked, as when running from the IDE.
            // Otherwise the bundle is a JAR and its entries are scanned.
            if (folder.isDirectory()) {
                // when running over IDE
                Collection<File> listFiles = FileUtils.listFiles(folder,
                        (extension != null ? FileFilterUtils.suffixFileFilter(extension) : FileFilterUtils.trueFileFilter()), null);

                files.addAll(listFiles);
            } else {
                // A leading dot is added only on the JAR path. The directory path passes the raw
                // extension to suffixFileFilter, which would also match "xcss".
                if (extension != null && !extension.startsWith(".")) {
                    extension = "." + extension;
                }

                // Use JAR listing
                File bundleFile = FileLocator.getBundleFile(bundle);
                JarFile jarFile = new JarFile(bundleFile);
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Entry names are compared to resourceFolder as given. The extension has
                    // already been given a leading dot, so "css" matches "a.css" but not "acss".
                    if (name.startsWith(resourceFolder) && !name.equals(resourceFolder) && (extension == null || name.endsWith(extension))) {
                        // The first match of findEntries is used for each entry. Its result is
                        // indexed without a null check, and any resulting exception is caught
                        // below and turns the whole listing into an empty list.
                        URL resURL1 = FileLocator.findEntries(bundle, Path.fromPortableString(name))[0];
                        URL resURL = FileLocator.resolve(resURL1);
                        File file = new File(resURL.getPath());
                        files.add(file);
                    }
                }
                jarFile.close();
            }
            return files;
        } catch (Exception e) {
            VisualDesignerPluginUtil.handleBackgroundException(null, IStatus.ERROR, "Failed to get file listing", e);
            return Collections.emptyList();
        }
    }

    /**
     * This method will extract html template stream from OSGI bundle of the
     * plugin.
     * 
     * @param templateFileName
     *            name of the template file in the templates folder
     * 
     * @return The opened stream, or null if not found. Needs to be closed
     *         properly.
     * @throws IOException
     */
    public static InputStream getHtmlTemplateStream(String templateFileName) throws IOException {
        Bundle bundle = Platform.getBundle("com.vaadin.designer");
        if (bundle == null) {
            // probably not running inside osgi container
            return null;
        }

        // prepare the template resources
        String templateURI = "/" + "templates" + "/" + templateFileName;

        // The template is looked up in the bundle itself, not in fragments. The caller owns and
        // must close the returned stream.
        URL templateURL = bundle.getEntry(templateURI);
        if (templateURL == null) {
            return null;
        }

        InputStream templateStream = null;

        templateStream = templateURL.openStream();

        return templateStream;
    }

    /**
     * Returns the operating system name in lowercase.
     * 
     * @return OS name
     */
    public static String getOS() {
        return System.getProperty("os.name").toLowerCase();
    }

    public static String getOSVersion() {
        return System.getProperty("os.version").toLowerCase();
    }

    public static IPackageFragmentRoot getPackageFragmentRootByName(IJavaProject javaProject, String storedRoot)
            throws JavaModelException {
        // Look for existing package fragment roots
        for (IPackageFragmentRoot packageFragmentRoot : getAllSourcePackageFragmentRootsSorted(javaProject)) {
            // Drops the first segment, the project name, so "/proj/src/main/java" is compared as
            // "src/main/java". The stored root has to use this project-relative form.
            String rootPath = packageFragmentRoot.getPath().removeFirstSegments(1).toString();
            if (rootPath.equals(storedRoot)) {
                return packageFragmentRoot;
            }
        }
        return null;
    }

    public static String getPluginVersion() {
        Bundle bundle = Platform.getBundle("com.vaadin.designer");
        Version bundleVersion = bundle.getVersion();
        return bundleVersion.toString();
    }

    public static IJavaProject getProject(IJavaElement javaElement) {

        IJavaElement parent = javaElement;
        // Walks up the element's ancestors until it reaches the Java project. Gives null if there
        // is none, or if the input is null.
        while (parent != null && !(parent instanceof IJavaProject)) {
            parent = parent.getParent();
        }
        return (IJavaProject) parent;
    }

    /**
     * Checks whether a Java class can be created in the given source root and
     * package. It will consider whether source root and package exist already.
     * This method cannot however check whether there is already a class with
     * the same name, that has to be handled elsewhere.
     * 
     * @param packageFragmentRoot
     *            the source code root
     * @param packageFragment
     *            the package name
     * @return true if the root is on the classpath and the package exists
     */
    public static boolean canCreateJavaFile(IPackageFragmentRoot packageFragmentRoot, IPackageFragment packageFragment) {

        IJavaProject project = getProject(packageFragmentRoot);

        boolean onClasspath = false;
        if (project == null) {
            onClasspath = false;
        } else {
            onClasspath = project.isOnClasspath(packageFragmentRoot);
        }

        if (onClasspath) {
            // A null package fragment means the default package, which is looked up by the empty
            // name.
            IPackageFragment realPackageFragment = packageFragmentRoot.getPackageFragment(packageFragment == null
                    ? ""
                    : packageFragment.getElementName());
            boolean existingPackage = realPackageFragment != null && realPackageFragment.exists();
            return existingPackage;
        }
        return false;
    }

    public static IProxyData[] getProxyData(URI uri) {
        Bundle bundle = Platform.getBundle("com.vaadin.designer");
        BundleContext bundleContext = bundle.getBundleContext();
        // A short-lived tracker is opened per call. Its service is used before close releases it.
        // A missing proxy service would make the service null here.
        ServiceTracker proxyTracker = new ServiceTracker(bundleContext, IProxyService.class.getName(), null);
        proxyTracker.open();

        IProxyService service = (IProxyService) proxyTracker.getService();
        IProxyData[] datas;
        // With proxies disabled this returns an empty array, never null.
        if (service.isProxiesEnabled()) {
            datas = service.select(uri);
        } else {
            datas = new IProxyData[] {};
        }
        proxyTracker.close();
        return datas;
    }

    /**
     * Gets the qualified name of a component class, using the package name as
     * qualifier and the lowercased simple class name as local name.
     * 
     * @param clazz
     *            the component class
     * @return The qualified name with package and tag
     */
    public static QualifiedName getQualifiedName(Class<?> clazz) {
        assert (clazz.getCanonicalName().equals(clazz.getName()));
        // The assert rejects nested and anonymous classes, whose canonical name differs from the
        // binary name. The local name is lowercased with the current platform locale.
        return new QualifiedName(clazz.getPackage().getName(), clazz.getSimpleName().toLowerCase(VisualDesignerPluginUtil.getCurrentLocale()));
    }

    /**
     * Returns the selected and valid theme in the project, or null.
     *
     * @param project
     *            the project
     */
    public static String getProjectTheme(IProject project) {
        // A stored theme is returned only while its folder is still a valid theme folder.
        // Otherwise this returns null.
        String theme = VisualDesignerPreferences.get().getTheme(project);
        if (theme == null) {
            return null;
        } else {
            if (isThemeFolder(project, theme)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Gets System information (useful for bug reporting or introspection
     * purposes).
     * 
     * @param project
     *            optional - if provided, the Vaadin version in the project is
     *            compiled into the system information
     * 
     * @return String with OS, Plugin Version, Browser information, Java
     *         version, Eclipse version and optionally vaadin library version
     *         in the project.
     */
    public static String getSystemInfo(IProject project) {
        VaadinVersion version = null;
        if (project != null) {
            version = project.getAdapter(VaadinVersion.class);
        }
        return getSystemInfo(version);
    }

    /**
     * Gets System information (useful for bug reporting or introspection
     * purposes).
     * 
     * @param version
     *            optional - if provided, this is compiled into the system
     *            information
     * 
     * @return String with OS, Plugin Version, Browser information, Java
     *         version, Eclipse version and optionally vaadin library version
     *         in the project.
     */
    public static String getSystemInfo(VaadinVersion version) {
        StringBuilder builder = new StringBuilder();

        builder.append("OS: ").append(System.getProperty("os.name")).append(System.lineSeparator());
        builder.append("Browser: ").append(BrowserUtil.getBrowserDescription()).append(System.lineSeparator());
        builder.append("Java: ").append(System.getProperty("java.version")).append(System.lineSeparator());
        builder.append("Eclipse: ").append(VisualDesignerPluginUtil.getEclipseBundleVersion()).append(System.lineSeparator());
        builder.append("Designer: ").append(getPluginVersion());
        // The Vaadin line is only added when a version is known, so the text has no trailing
        // separator.
        if (version != null) {
            builder.append(System.lineSeparator()).append("Vaadin: ").append(version);
        }
        return builder.toString();
    }

    /**
     * Returns a list of the valid theme folder names in the themes folder of
     * the given project.
     *
     * @param project
     *            the project currently being designed or selected
     * @return an unmodifiable list of theme names, empty if none found.
     */
    public static List<String> getThemesInProject(IProject project) {
        if (project == null) {
            throw new IllegalArgumentException("Project cannot be null");
        }
        List<String> themes = new ArrayList<>();
        IFolder themesFolder = getThemesFolder(project);
        if (themesFolder == null) {
            // A missing themes folder returns an immutable empty list, the same as a failed
            // lookup.
            LOGGER.warning("Could not find themes folder under " + getWebContentPathLastSegment(project) + "/VAADIN.");
            return Collections.emptyList();
        }
        try {
            for (IResource folder : themesFolder.members()) {
                if (folder instanceof IFolder && isThemeFolder((IFolder) folder)) {
                    themes.add(folder.getName());
                }
            }
        } catch (CoreException e) {
            LOGGER.warning("Could not find themes folders under " + getWebContentPathLastSegment(project) + "/VAADIN/themes.");
        }
        // The caller cannot modify the list. On a CoreException while listing, the themes
        // collected so far are still returned.
        return Collections.unmodifiableList(themes);
    }

    /**
     * Returns a list of theme names declared with the Theme annotation on UI
     * classes of the given project, limited to themes with a valid theme
     * folder.
     *
     * @param project
     *            the project currently being designed or selected
     * @return the declared theme names, empty if none found.
     */
    public static List<String> getDeclaredThemes(IProject project) {
        try {
            ClassHierarchyReflectiveInfo<?> uisInfo = ClassHierarchyReflectiveInfo.getClassHierarchy(project, UI, ClassHierarchyReflectiveInfo.RelationType.SUB_TYPES);
            // An invalid or missing hierarchy gives an empty list rather than an error.
            if (uisInfo == null || !uisInfo.isValid()) {
                return Collections.emptyList();
            }
            List<String> themes = new ArrayList<>();
            for (IType type : uisInfo.getComponents()) {
                IAnnotation theme = getAnnotation(type, THEME);
                if (theme != null) {
                    for (IMemberValuePair pair : theme.getMemberValuePairs()) {
                        if (VALUE.equals(pair.getMemberName())) {
                            // Only the "value" member is read, and a theme counts only if its
                            // folder passes isThemeFolder. A theme named on several UI classes is
                            // added once per class, so duplicates are possible.
                            if (pair.getValue() != null && isThemeFolder(project, pair.getValue().toString())) {
                                themes.add(pair.getValue().toString());
                            }
                        }
                    }
                }
            }
            return themes;
        } catch (CoreException e) {
            LOGGER.log(Level.INFO, "Project is missing vaadin themes folder.", e);
        }
        return Collections.emptyList();
    }

    public static File getUserDataFolder(String subfolder) {
        File home = getUserHome();
        if (home == null) {
            return null;
        }
        home = new File(home, ".vaadin");
        home = new File(home, "designer");
        home = new File(home, subfolder);
        // The user data folder is never created here. The path is ~/.vaadin/designer/<subfolder>,
        // and null is returned unless it already exists.
        if (home.exists()) {
            return home;
        }
        return null;
    }

    public static File getUserHome() {
        String homeProperty = System.getProperty("user.home");
        File file = new File(homeProperty);
        // Gives null when user.home does not point to an existing directory.
        return file.exists() ? file : null;
    }

    public static VaadinVersion getVaadinJarVersion(final String filename) {
        JarInformation vaadinJarInformation = new JarInformation("vaadin-server-");
        return vaadinJarInformation.fileToVersion(filename);
    }

    public static VaadinVersion getVaadinLibraryVersion(IProject project) throws CoreException {

        IJavaProject javaProject = JavaCore.create(project);
        if (!javaProject.exists()) {
            return null;
        }
        IJavaElement[] children = javaProject.getChildren();
        // The first child whose file name parses as a Vaadin server JAR decides the version. Any
        // later ones are ignored.
        for (IJavaElement p : children) {
            String name = null;
            // There are two kind of file references:
            // platform resource file reference (file)
            // external file reference (JarPackageFragmentRoot)
            if (p instanceof JarPackageFragmentRoot) {
                JarPackageFragmentRoot jar = (JarPackageFragmentRoot) p;
                name = jar.getPath().lastSegment();
            } else {
                IResource resource = p.getResource();
                if (resource instanceof IFile) {
                    name = resource.getName();
                }
            }
            if (name != null) {
                VaadinVersion version = getVaadinJarVersion(name);
                if (version != null) {
                    return version;
                }
            }
        }
        // Not found
        return null;
    }

    public static IViewPart getView(String id) {
        IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
        for (int i = 0; i < viewReferences.length; i++) {
            if (id.equals(viewReferences[i].getId())) {
                return viewReferences[i].getView(false);
            }
        }
        return null;
    }

    public static void handleBackgroundException(IProject project, int severity, String message, Throwable t) {
        IStatus status;
        // The Status constructor is chosen by whether there is a throwable.
        if (t == null) {
            status = new Status(severity, "com.vaadin.designer", message);
        } else {
            status = new Status(severity, "com.vaadin.designer", message, t);
        }
        VisualDesignerPlugin.getInstance().getLog().log(status);
        // Errors are queued for mailing only when they have a project and error reporting is
        // enabled. They are always written to the plugin log.
        if (project != null && VisualDesignerPreferences.get().isErrorReportingActive()) {
            MAIL_SENDER.remember(status, project);
        }
    }

    public static void handleBackgroundException(Throwable t) {
        // Logged as a warning with no project, so it is never queued for mailing.
        handleBackgroundException(null, IStatus.WARNING, t.getMessage(), t);
    }

    public static boolean isErrorBufferEmpty() {
        return MAIL_SENDER.isErrorBufferEmpty();
    }

    /**
     * Checks whether the new/selected project has Java nature.
     * 
     * @param project
     *            the project
     * @return true if the project has Java nature
     */
    public static boolean isJavaProject(IProject project) {
        try {
            return project.hasNature(JavaCore.NATURE_ID);
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
        }
        return false;
    }

    public static boolean isMac() {
        if (getOS().indexOf("mac") >= 0) {
            return true;
        }
        return false;
    }

    public static boolean isYosemite() {
        // Matches any macOS version string that starts with "10.10".
        if (isMac() && getOSVersion().startsWith("10.10")) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the new/selected project has Maven nature.
     * 
     * @param project
     *            the project
     * @return true if the project has Maven nature
     */
    public static boolean isMavenProject(IProject project) {
        try {
            return project.hasNature("org.eclipse.m2e.core.maven2Nature");
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
        }
        return false;
    }

    /**
     * Checks whether the project is of a type supported by the plugin. This
     * means that the project has Java nature.
     * 
     * @param project
     *            the project
     * @return true if the project is of a supported type
     */
    public static boolean isSupportedProject(IProject project) {
        return isJavaProject(project);
    }

    public static boolean isUnix() {

        // "aix" uses "> 0" where the other checks use ">= 0", so an OS name that starts with "aix"
        // does not match.
        if (getOS().indexOf("nix") >= 0 || getOS().indexOf("nux") >= 0 || getOS().indexOf("aix") > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the new/selected project has Vaadin nature.
     * 
     * @param project
     *            the project
     * @return true if the project has Vaadin nature
     */
    public static boolean isVaadinProject(IProject project) {
        try {
            return project.hasNature("com.vaadin.integration.eclipse.widgetsetNature");
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
        }
        return false;
    }

    /**
     * Checks whether the new/selected project is open and has Vaadin nature.
     * 
     * @param project
     *            the project
     * @return true if the project is open and has Vaadin nature
     */
    public static boolean isVaadinProjectOpen(IProject project) {
        return project.isOpen() && isVaadinProject(project);
    }

    public static boolean isWindows() {
        if (getOS().indexOf("win") >= 0) {
            return true;
        }
        return false;
    }

    public static CoreException newCoreException(String message, Throwable e) {
        return new CoreException(new Status(IStatus.ERROR, "com.vaadin.designer", message, e));
    }

    /**
     * Opens the given URL in external browser. Failures are logged.
     * 
     * @param url
     *            the url to open as String typed URL
     */
    public static void openURL(String url) {
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
        } catch (PartInitException | MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "Invalid preview URL", e);
        }
    }

    public static void openView(String id) {
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
        } catch (PartInitException e) {
            LOGGER.log(Level.WARNING, "View " + id + " was not opened.", e);
        }
    }

    /**
     * Reads the contents of a file resources in a Plugin.
     * 
     * @param folder
     *            the folder in the Plugin
     * @param file
     *            the filename
     * @return the file contents
     * @throws IOException
     */
    public static String readFile(String folder, String file) throws IOException {
        return readTextFromStream(openPluginFileAsStream(folder + "/" + file));
    }

    public static String readTextFromStream(InputStream resourceAsStream) throws IOException {
        StringWriter writer = new StringWriter();
        // IOUtils.copy without a charset decodes with the platform default encoding. The stream is
        // closed here, but only when the copy succeeds.
        IOUtils.copy(resourceAsStream, writer);
        resourceAsStream.close();
        return writer.toString();
    }

    /**
     * Reads the contents of a template file in the Plugin.
     * 
     * @param templateName
     *            the template filename
     * @return the file contents
     * @throws IOException
     */
    public static String readTextFromTemplate(String templateName) throws IOException {
        return readFile("templates", templateName);
    }

    /**
     * Utility method to recursively enable or disable a component.
     * 
     * @param ctrl
     *            the root component to enable or disable (along with its
     *            children)
     * @param enabled
     *            true for enabling, false for disabling.
     */
    public static void recursiveSetEnabled(Control ctrl, boolean enabled) {
        ctrl.setEnabled(enabled);
        if (ctrl instanceof Composite) {
            Composite comp = (Composite) ctrl;
            for (Control c : comp.getChildren()) {
                recursiveSetEnabled(c, enabled);
            }
        }
    }

    public static void setColors(Control control, Color background, Color foreground) {
        control.setBackground(background);
        control.setForeground(foreground);
    }

    public static boolean removeErrorBufferListener(ErrorBufferListener ebl) {
        return MAIL_SENDER.removeErrorBufferListener(ebl);
    }

    public static void sendErrorsMail() {
        MAIL_SENDER.sendErrorsMail();
    }

    public static void sendMail(String subject, String to, String message) {
        String mailto = "mailto:" + encode(to) + "?subject=" + encode(subject) + "&body=" + encode(message);
        // On Unix-like systems the mailto URI goes to xdg-email with UTF-8. Other systems hand it
        // to SWT Program.launch.
        if (VisualDesignerPluginUtil.isUnix()) {
            try {
                Runtime.getRuntime().exec(new String[] { "xdg-email", "--utf8", mailto });
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to send email to " + mailto);
            }
        } else {
            if (!Program.launch(mailto)) {
                LOGGER.log(Level.WARNING, "Failed to send email to " + mailto);
            }
        }
    }

    /**
     * Gives path to a template file.
     * 
     * @param fileName
     *            the template filename
     * @return the path relative to the bundle
     */
    public static String templatePath(String fileName) {
        // Uses File.separator, so the result contains a backslash on Windows.
        return new StringBuilder("templates").append(File.separator).append(fileName).toString();
    }

    /**
     * Checks whether a theme folder exists and contains at least one of the
     * style files styles.scss, or styles.css.
     * 
     * @param project
     *            the java project
     * @param theme
     *            the theme name
     * @return true if the theme folder looks valid, false otherwise
     */
    private static boolean isThemeFolder(IProject project, String theme) {
        IFolder themes = getThemesFolder(project);
        if (themes == null) {
            return false;
        }
        IFolder folder = themes.getFolder(theme);
        return isThemeFolder(folder);
    }

    /**
     * Checks whether a folder appears to be a valid theme folder (contains a
     * non-empty styles.scss, or styles.css).
     * 
     * @param folder
     *            the folder to check
     * @return true if the theme folder looks valid, false otherwise
     */
    private static boolean isThemeFolder(IFolder folder) {
        if (folder == null || !folder.exists()) {
            return false;
        }
        IFile file = folder.getFile(STYLES_SCSS);
        boolean isScssFile = isThemeStyleFile(file);
        if (isScssFile) {
            return true;
        }
        file = folder.getFile(STYLES_CSS);
        // styles.css only has to exist. Unlike styles.scss, its content is not checked.
        if (file == null || !file.exists()) {
            return false;
        }
        return true;
    }

    private static boolean isThemeStyleFile(IFile file) {
        if (file == null || !file.exists()) {
            return false;
        }
        InputStream contents = null;
        try {
            contents = file.getContents();
            String content = IOUtils.toString(contents, StandardCharsets.UTF_8);
            content = content.trim();
            // A styles.scss holding only whitespace does not count, so an empty scss placeholder
            // cannot make a folder a theme.
            return !content.isEmpty();
        } catch (CoreException | IOException e) {
            LOGGER.log(Level.INFO, null, e);
        } finally {
            if (contents != null) {
                try {
                    contents.close();
                } catch (IOException exception) {
                    LOGGER.log(Level.INFO, null, exception);
                }
            }
        }
        return false;
    }

    /**
     * Requires the path <web content>/VAADIN/themes. The first missing level is logged and gives
     * null.
     */
    private static IFolder getThemesFolder(IProject project) {
        IPath wc = getWebContentPath(project);
        if (wc == null) {
            return null;
        }
        IWorkspace workspace = project.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        IFolder webContent = root.getFolder(wc);
        if (!webContent.exists()) {
            LOGGER.warning("Could not find a " + wc.lastSegment() + " folder.");
            return null;
        }
        IFolder vaadin = webContent.getFolder("VAADIN");
        if (!vaadin.exists()) {
            LOGGER.warning("Could not find VAADIN folder in " + wc.lastSegment() + ".");
            return null;
        }
        IFolder themesFolder = vaadin.getFolder("themes");
        if (!themesFolder.exists()) {
            LOGGER.warning("Could not find themes folder under " + wc.lastSegment() + "/VAADIN.");
            return null;
        }
        return themesFolder;
    }

    public static IPath getWebContentPath(IProject project) {
        // Projects that are not web components have no web content path. This null makes every
        // theme lookup report no themes.
        return J2EEUtils.isWebComponent(project) ? J2EEUtils.getWebContentPath(project) : null;
    }

    /**
     * Utility method to get the web content path last segment.
     * 
     * @param project
     *            the project
     * @return the last segment of the web content path, or null if none
     */
    private static String getWebContentPathLastSegment(IProject project) {
        IPath webContentPath = getWebContentPath(project);
        return webContentPath == null ? null : webContentPath.lastSegment();
    }

    private static String encode(String p) {
        // A null part is encoded as an empty string, so a missing subject or body still gives a
        // well-formed mailto URI.
        if (p == null) {
            p = "";
        }
        try {
            // URLEncoder encodes spaces as "+", which mailto clients show literally, so they are
            // rewritten as "%20". Any literal "+" has already become "%2B", so it is not affected.
            return URLEncoder.encode(p, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Could not encode string " + p);
        }
    }

    /**
     * Opens a file resource in the Plugin as a stream.
     * 
     * @param filePath
     *            the path of the file in the Plugin
     * @return the opened stream
     * @throws IOException
     */
    private static InputStream openPluginFileAsStream(String filePath) throws IOException {
        Bundle bundle = VisualDesignerPlugin.getInstance().getBundle();
        // false: the path is used as given, with no $nl$/$os$ substitution.
        InputStream input = FileLocator.openStream(bundle, new org.eclipse.core.runtime.Path(filePath), false);
        return input;
    }

    /**
     * Gets the annotation of a type. When resolving the type of the annotation,
     * the import declarations are taken into account if a source file is
     * available.
     * 
     * @param type
     *            the java type to search
     * @param fqn
     *            the fully-qualified name of the annotation
     */
    private static IAnnotation getAnnotation(IType type, String fqn) throws JavaModelException {
        for (IAnnotation annotation : type.getAnnotations()) {
            // Use resolve to take into account import declaration if any.
            for (String[] fullyQualifiedNameArray : type.resolveType(annotation.getElementName())) {
                IType javaType = type.getJavaProject().findType(fullyQualifiedNameArray[0], fullyQualifiedNameArray[1]);
                // Returns the first annotation whose resolved type matches fqn. Annotations of
                // other types with the same simple name are skipped.
                if (javaType != null && fqn.equals(javaType.getFullyQualifiedName())) {
                    return annotation;
                }
            }
        }
        return null;
    }

    public static String getEclipseBundleVersion() {
        // Try getting name of current product from system properties
        String product = System.getProperty("eclipse.product");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint("org.eclipse.core.runtime.products");
        String version = null;
        if (point != null) {
            version = getBundleVersion(product, point);
        }
        if (version == null) {
            return "undefined";
        } else {
            return version;
        }
    }

    private static String getBundleVersion(String id, IExtensionPoint point) {
        // Go through extensions
        for (IExtension ext : point.getExtensions()) {
            // id comes from the "eclipse.product" system property. If that property is unset, id
            // is null and this call throws.
            if (id.equals(ext.getUniqueIdentifier())) {
                // Find contributing bundle
                IContributor contributor = ext.getContributor();
                if (contributor != null) {
                    Bundle bundle = Platform.getBundle(contributor.getName());
                    if (bundle != null && bundle.getVersion() != null) {
                        return bundle.getVersion().toString();
                    }
                }
            }
        }
        return null;
    }

    private static class JarInformation {
        protected final String filenamePostfix;
        protected final String filenamePrefix;

        public JarInformation(String filenamePrefix) {
            this(filenamePrefix, ".jar");
        }

        public JarInformation(String filenamePrefix, String filenamePostfix) {
            this.filenamePrefix = filenamePrefix;
            this.filenamePostfix = filenamePostfix;
        }

        public VaadinVersion fileToVersion(String filename) {
            // Returns null for any file that does not follow the prefix/postfix pattern, so
            // callers can test every classpath file with it.
            if (filename.startsWith(filenamePrefix) && filename.endsWith(filenamePostfix)) {
                // extract basic
                return new VaadinVersion(filename.replaceAll("^" + filenamePrefix, "").replaceAll(filenamePostfix + "$", ""));
            }
            return null;
        }
    }

    public static ClassLoader getProjectClassLoader(IJavaProject project) {

        return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
            @Override
            public ClassLoader run() {
                try {
                    IClasspathEntry[] classpath = project.getResolvedClasspath(true);
                    List<URL> urlList = new ArrayList<>();
                    for (IClasspathEntry entry : classpath) {
                        IPath path = entry.getPath();
                        try {
                            // Every resolved classpath entry becomes a file URL. Malformed entries
                            // are silently skipped.
                            URL url = path.toFile().toURI().toURL();
                            urlList.add(url);
                        } catch (MalformedURLException ex) {
                        }
                    }

                    // The parent loader is the one that loaded the JDT project class, so JDT and
                    // plugin classes are visible ahead of the project classpath.
                    ClassLoader parentClassLoader = project.getClass().getClassLoader();
                    URL[] urls = urlList.toArray(new URL[urlList.size()]);
                    ClassLoader newLoader = new URLClassLoader(urls, parentClassLoader);
                    return newLoader;
                } catch (JavaModelException e) {
                    LOGGER.log(Level.SEVERE, "Failed to create classloader for project", e);
                }
                // Gives null when the classpath cannot be resolved.
                return null;
            }
        });
    }

}
