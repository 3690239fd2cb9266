// Example start for the IntelliJ Platform stand-in: plays the IDE's part for a plug-in on the class path.
package example;

import com.intellij.ide.IdeView;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.impl.ActionMenus;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UnexpectedUndoException;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.JarEntryVirtualFile;
import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Does what the IDE does for the plug-in whose META-INF/plugin.xml is on the class path: makes the
 * plug-in known, creates its application components, its file editor providers and actions, opens
 * a project folder with its project components, shows the project's window, opens a file there
 * once the plug-in's licence check has answered and prints the URL of the editor's server.
 * <p>
 * Usage: {@code RunDesigner <project folder> <design file>}. The project has one module over its
 * folder, with src/main/java as sources, src/main/resources as resources and target excluded; its
 * libraries are the project libraries in .idea/libraries (IDE format, $MAVEN_REPOSITORY$ being the
 * local Maven repository).
 */
public final class RunDesigner {

    private static final String PLUGIN_XML = "META-INF/plugin.xml";
    private static final long URL_TIMEOUT_MS = 60000;

    private final Element plugin;

    private RunDesigner(Element plugin) {
        this.plugin = plugin;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: RunDesigner <project folder> <design file>");
            System.exit(2);
        }
        File projectDir = new File(args[0]).getAbsoluteFile();
        File design = new File(args[1]);
        if (!design.isAbsolute() && !design.exists()) {
            design = new File(projectDir, args[1]);
        }
        final File designFile = design.getAbsoluteFile();

        RunDesigner ide = start();
        final Project project = ide.openProject(projectDir);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ide.showWindow(project);
            }
        });
        System.out.println("Licence: " + waitForLicenceState(URL_TIMEOUT_MS));
        FileEditor editor = openDesign(project, designFile);
        if (editor == null) {
            System.err.println("No editor opened " + designFile);
            return;
        }
        System.out.println("Editor: " + editor.getClass().getName() + " for " + designFile);
        System.out.println("Editor URL: " + waitForEditorUrl(project, editor, URL_TIMEOUT_MS));
    }

    /**
     * Reads the plug-in's descriptor, makes the plug-in known as installed and creates its
     * application components in their order, then its file editor providers and its actions.
     */
    public static RunDesigner start() throws Exception {
        URL url = Thread.currentThread().getContextClassLoader().getResource(PLUGIN_XML);
        if (url == null) {
            throw new IllegalStateException("No " + PLUGIN_XML + " on the class path");
        }
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
        Element plugin = document.getDocumentElement();
        PluginId id = PluginId.getId(text(plugin, "id"));
        PluginManager.registerPlugin(new IdeaPluginDescriptor(id, text(plugin, "version"), pluginPath(url)));
        RunDesigner ide = new RunDesigner(plugin);

        Application application = ApplicationManager.getApplication();
        ide.createComponents("application-components", application, null);
        for (Element extension : ide.extensions("fileEditorProvider")) {
            Object provider = instantiate(loadClass(extension.getAttribute("implementation")), null, application);
            application.registerComponent(FileEditorProvider.class, (FileEditorProvider) provider);
        }
        ide.registerActions();
        return ide;
    }

    private static File pluginPath(URL pluginXml) {
        String path = pluginXml.toString();
        String root = path.substring(0, path.length() - PLUGIN_XML.length());
        if (root.startsWith("jar:")) {
            root = root.substring("jar:".length(), root.length() - "!/".length());
        }
        try {
            return new File(new URL(root).toURI());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the project in the folder: one module over it, then the project components in their
     * order, then the project is opened.
     */
    public Project openProject(File projectDir) throws Exception {
        Project project = new Project(projectDir);
        Module module = ModuleManager.getInstance(project).newModule(projectDir.getName());
        ContentEntry entry = module.addContentEntry(LocalVirtualFile.of(projectDir));
        File sources = new File(projectDir, "src/main/java");
        if (sources.isDirectory()) {
            entry.addSourceFolder(LocalVirtualFile.of(sources), JavaSourceRootType.SOURCE);
        }
        File resources = new File(projectDir, "src/main/resources");
        if (resources.isDirectory()) {
            entry.addSourceFolder(LocalVirtualFile.of(resources), JavaResourceRootType.RESOURCE);
        }
        File target = new File(projectDir, "target");
        if (target.isDirectory()) {
            entry.addExcludeFolder(LocalVirtualFile.of(target));
        }
        for (VirtualFile root : libraryRoots(projectDir)) {
            module.addLibraryRoot(root);
        }
        createComponents("project-components", project, project);
        ProjectManager.getInstance().openProject(project);
        return project;
    }

    /**
     * Opens the file in the editor area of the project, on the event thread, as the IDE does when
     * the user opens it; the selected editor, or null when no provider accepted the file.
     */
    public static FileEditor openDesign(final Project project, File file) throws Exception {
        final VirtualFile virtualFile = LocalVirtualFile.of(file.getAbsoluteFile());
        final AtomicReference<FileEditor> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                FileEditor[] editors = FileEditorManager.getInstance(project).openFile(virtualFile, true);
                result.set(editors.length == 0 ? null : editors[0]);
            }
        });
        return result.get();
    }

    /**
     * In the IDE the plug-in's licence check has long answered when a user opens a design: the
     * start asks the plug-in's licence service for it and waits for its state.
     */
    private static Object waitForLicenceState(long timeoutMs) throws Exception {
        Object licence = loadClass("com.vaadin.designer.services.ServiceFactory").getMethod("getSharedService", Class.class)
                .invoke(null, loadClass("com.vaadin.designer.services.license.LicenseValidationService"));
        licence.getClass().getMethod("validateLicense").invoke(licence);
        Method state = licence.getClass().getMethod("getState");
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Object current = state.invoke(licence);
            if (!"NOT_VALIDATED".equals(String.valueOf(current))) {
                return current;
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("The licence check did not answer in " + timeoutMs + " ms");
    }

    /**
     * The URL the editor's server serves the editor page at, once the server runs; the server is
     * the project component that gives editor URLs, the page is the editor's.
     */
    public static String waitForEditorUrl(Project project, FileEditor editor, long timeoutMs) throws Exception {
        Object contextPath = editor.getClass().getMethod("getServiceFactoryId").invoke(editor);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Object component : project.getComponentInstancesOfType(Object.class)) {
                Method isRunning = findMethod(component, "isRunning");
                Method url = findMethod(component, "getEditableServerUrl", String.class);
                if (isRunning != null && url != null && Boolean.TRUE.equals(isRunning.invoke(component))) {
                    return (String) url.invoke(component, contextPath);
                }
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("The editor's server did not start in " + timeoutMs + " ms");
    }

    private static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            return target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The class roots of the project libraries: the CLASSES roots of .idea/libraries/*.xml, jar
     * roots (jar://...!/) or folders (file://...), those that exist.
     */
    private static List<VirtualFile> libraryRoots(File projectDir) throws Exception {
        List<VirtualFile> roots = new ArrayList<>();
        File[] libraries = new File(projectDir, ".idea/libraries").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".xml");
            }
        });
        if (libraries == null) {
            return roots;
        }
        Arrays.sort(libraries);
        String repository = System.getProperty("maven.repo.local",
                new File(System.getProperty("user.home"), ".m2/repository").getPath());
        for (File library : libraries) {
            Element table = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(library).getDocumentElement();
            for (Element element : children(table, "library")) {
                for (Element root : children(child(element, "CLASSES"), "root")) {
                    String url = root.getAttribute("url").replace("$MAVEN_REPOSITORY$", repository)
                            .replace("$PROJECT_DIR$", projectDir.getPath());
                    VirtualFile file = null;
                    if (url.startsWith("jar://") && url.endsWith("!/")) {
                        file = JarEntryVirtualFile.root(new File(url.substring("jar://".length(), url.length() - "!/".length())));
                    } else if (url.startsWith("file://") && new File(url.substring("file://".length())).isDirectory()) {
                        file = LocalVirtualFile.of(new File(url.substring("file://".length())));
                    }
                    if (file != null) {
                        roots.add(file);
                    }
                }
            }
        }
        return roots;
    }

    /**
     * The pages of the IDE's settings for the plug-in: those its applicationConfigurable and
     * projectConfigurable providers create for the project.
     */
    public List<Configurable> createConfigurables(Project project) throws Exception {
        List<Configurable> pages = new ArrayList<>();
        for (String point : new String[]{"applicationConfigurable", "projectConfigurable"}) {
            for (Element extension : extensions(point)) {
                ConfigurableProvider provider = (ConfigurableProvider) instantiate(
                        loadClass(extension.getAttribute("provider")), project, ApplicationManager.getApplication());
                if (provider.canCreateConfigurable()) {
                    pages.add(provider.createConfigurable());
                }
            }
        }
        return pages;
    }

    /**
     * The IDE's settings dialog: the pages listed on the left, the chosen one on the right; OK and
     * Apply apply the changed pages.
     */
    private static final class SettingsDialog extends DialogWrapper {
        private final List<Configurable> pages;
        private final JPanel cards = new JPanel(new CardLayout());

        SettingsDialog(Project project, List<Configurable> pages) {
            super(project);
            this.pages = pages;
            setTitle("Settings");
            init();
        }

        @Override
        protected JComponent createCenterPanel() {
            String[] names = new String[pages.size()];
            for (int i = 0; i < pages.size(); i++) {
                Configurable page = pages.get(i);
                names[i] = page.getDisplayName();
                JComponent component = page.createComponent();
                page.reset();
                cards.add(component, names[i]);
            }
            final JList<String> list = new JList<>(names);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    ((CardLayout) cards.getLayout()).show(cards, list.getSelectedValue());
                }
            });
            list.setSelectedIndex(0);
            JPanel panel = new JPanel(new BorderLayout(8, 8));
            panel.add(new JScrollPane(list), BorderLayout.WEST);
            panel.add(cards, BorderLayout.CENTER);
            return panel;
        }

        @Override
        protected Action[] createActions() {
            return new Action[]{getOKAction(), getCancelAction(), new AbstractAction("Apply") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            }};
        }

        private boolean apply() {
            for (Configurable page : pages) {
                try {
                    if (page.isModified()) {
                        page.apply();
                    }
                } catch (ConfigurationException e) {
                    Messages.showErrorDialog(e.getMessage(), e.getTitle());
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void doOKAction() {
            if (apply()) {
                super.doOKAction();
            }
        }

        @Override
        public void close(int exitCode) {
            super.close(exitCode);
            for (Configurable page : pages) {
                page.disposeUIResources();
            }
        }
    }

    /**
     * Closes the project and disposes the application, saving their state.
     */
    public static void shutdown(Project project) {
        ProjectManager.getInstance().closeProject(project);
        Disposer.dispose(ApplicationManager.getApplication());
    }

    /**
     * The project's window: a New button for the New group, a Settings button for the settings
     * dialog, Undo and Redo buttons for the project's undo manager, and the editor area with the
     * tool windows. It answers the data requests of the project view: the module and the project
     * folder.
     */
    public void showWindow(final Project project) {
        final JFrame frame = new JFrame(project.getName() + " - IntelliJ Platform stand-in");
        final RootPanel root = new RootPanel(project);
        final JButton newButton = new JButton("New...");
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnAction group = ActionManager.getInstance().getAction("NewGroup");
                if (group instanceof ActionGroup) {
                    JPopupMenu menu = ActionMenus.createPopupMenu((ActionGroup) group, newButton);
                    if (menu != null) {
                        menu.show(newButton, 0, newButton.getHeight());
                    }
                }
            }
        });
        JButton settingsButton = new JButton("Settings...");
        settingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    new SettingsDialog(project, createConfigurables(project)).show();
                } catch (Exception ex) {
                    throw new IllegalStateException("Cannot show the settings", ex);
                }
            }
        });
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(newButton);
        toolbar.add(settingsButton);
        for (final String command : new String[]{"Undo", "Redo"}) {
            JButton button = new JButton(command);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        if ("Undo".equals(command)) {
                            UndoManager.getInstance(project).undo();
                        } else {
                            UndoManager.getInstance(project).redo();
                        }
                    } catch (UnexpectedUndoException ex) {
                        throw new IllegalStateException("Cannot " + command.toLowerCase(), ex);
                    }
                }
            });
            toolbar.add(button);
        }
        root.add(toolbar, BorderLayout.NORTH);
        root.add(ToolWindowManagerImpl.getImpl(project).getComponent(), BorderLayout.CENTER);
        frame.setContentPane(root);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                shutdown(project);
                System.exit(0);
            }
        });
        frame.setSize(1400, 900);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static final class RootPanel extends JPanel implements DataProvider {
        private final Project project;

        RootPanel(Project project) {
            super(new BorderLayout());
            this.project = project;
        }

        @Override
        public Object getData(String dataId) {
            if (PlatformDataKeys.PROJECT.is(dataId)) {
                return project;
            }
            Module[] modules = ModuleManager.getInstance(project).getModules();
            if (LangDataKeys.MODULE.is(dataId)) {
                return modules.length == 0 ? null : modules[0];
            }
            if (LangDataKeys.IDE_VIEW.is(dataId)) {
                return new IdeView() {
                    @Override
                    public PsiDirectory[] getDirectories() {
                        PsiDirectory directory = PsiManager.getInstance(project).findDirectory(project.getBaseDir());
                        return directory == null ? new PsiDirectory[0] : new PsiDirectory[]{directory};
                    }
                };
            }
            return null;
        }
    }

    private void createComponents(String section, ComponentManagerImpl container, Project project) throws Exception {
        for (Element component : children(child(plugin, section), "component")) {
            Class<?> implementation = loadClass(text(component, "implementation-class"));
            String interfaceName = text(component, "interface-class");
            Class<?> key = interfaceName == null ? implementation : loadClass(interfaceName);
            Object instance = instantiate(implementation, project, container);
            register(container, key, instance);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(ComponentManagerImpl container, Class key, Object instance) {
        container.registerComponent(key, instance);
    }

    private void registerActions() throws Exception {
        ActionManager actionManager = ActionManager.getInstance();
        for (Element action : children(child(plugin, "actions"), "action")) {
            AnAction instance = (AnAction) instantiate(loadClass(action.getAttribute("class")), null);
            if (!action.getAttribute("text").isEmpty()) {
                instance.getTemplatePresentation().setText(action.getAttribute("text"));
            }
            if (!action.getAttribute("description").isEmpty()) {
                instance.getTemplatePresentation().setDescription(action.getAttribute("description"));
            }
            actionManager.registerAction(action.getAttribute("id"), instance);
            for (Element addTo : children(action, "add-to-group")) {
                String groupId = addTo.getAttribute("group-id");
                AnAction group = actionManager.getAction(groupId);
                // A missing group is created here; the IDE instead reports it as an error.
                if (group == null) {
                    group = new DefaultActionGroup();
                    actionManager.registerAction(groupId, group);
                }
                if (group instanceof DefaultActionGroup) {
                    ((DefaultActionGroup) group).add(instance);
                }
            }
        }
    }

    private List<Element> extensions(String name) {
        List<Element> result = new ArrayList<>();
        for (Element extensions : children(plugin, "extensions")) {
            result.addAll(children(extensions, name));
        }
        return result;
    }

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Creates the class with the constructor of most parameters that can all be given: the
     * project, or components of the containers.
     */
    static Object instantiate(Class<?> type, Project project, ComponentManagerImpl... containers)
            throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        Arrays.sort(constructors, new Comparator<Constructor<?>>() {
            @Override
            public int compare(Constructor<?> a, Constructor<?> b) {
                return Integer.compare(b.getParameterCount(), a.getParameterCount());
            }
        });
        for (Constructor<?> constructor : constructors) {
            Object[] arguments = new Object[constructor.getParameterCount()];
            boolean resolved = true;
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            for (int i = 0; i < parameterTypes.length && resolved; i++) {
                arguments[i] = resolve(parameterTypes[i], project, containers);
                resolved = arguments[i] != null;
            }
            if (resolved) {
                constructor.setAccessible(true);
                try {
                    return constructor.newInstance(arguments);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
                }
            }
        }
        throw new IllegalStateException("No constructor of " + type.getName() + " can be called");
    }

    private static Object resolve(Class<?> parameterType, Project project, ComponentManagerImpl... containers) {
        if (project != null && parameterType.isInstance(project)) {
            return project;
        }
        for (ComponentManagerImpl container : containers) {
            if (container != null && container != project) {
                Object component = container.getComponent(parameterType);
                if (component != null) {
                    return component;
                }
            }
        }
        if (project != null) {
            Object component = project.getComponent(parameterType);
            if (component != null) {
                return component;
            }
        }
        return ApplicationManager.getApplication().getComponent(parameterType);
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
