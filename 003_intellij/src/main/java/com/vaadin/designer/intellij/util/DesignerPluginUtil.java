/*
 * Static helpers for the designer plugin that assemble diagnostic text, show notifications and a
 * read-only dialog, and decide whether a project or file belongs to this designer. The diagnostic
 * text covers the OS, browser user agent, Java, IDE, plugin and project Vaadin versions, and can
 * be sent through a mailto link. The project's Vaadin version comes from scanning module
 * classpaths for the jar that holds com.vaadin.ui.Component. When no such jar is found, a
 * per-project stored preference picks the designer version instead. The browser user agent is
 * shared static state: getSystemInfo reports whatever setBrowserUserAgent last stored. Opening a
 * file is refused while an editor from another designer plugin is open and the file is not already
 * open, found by scanning the editors of every open project by package name.
 */
package com.vaadin.designer.intellij.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.JarVersionDetectionUtil;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.components.JBScrollPane;
import com.vaadin.designer.intellij.editor.ConflictPrevention;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.model.DesignerVersion;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.shared.Version;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DesignerPluginUtil {
    public static final String FEEDBACK_EMAIL_ADDRESS = "designer+feedback@feedback.example";

    /**
     * The two groups differ only in how a message appears: balloonGroup pops up a bubble, while
     * logOnlyGroup records it in the event log without a popup. showBubbleNotification and
     * showLogOnlyNotification each use one of them.
     */
    private static final NotificationGroup DESIGNER_BALLOON_NOTIFICATION_GROUP = NotificationGroup
            .balloonGroup("VaadinDesigner2Bubble");
    private static final NotificationGroup DESIGNER_LOG_NOTIFICATION_GROUP = NotificationGroup
            .logOnlyGroup("VaadinDesigner2LogOnly");

    private static final Logger LOGGER = Logger.getInstance(DesignerPluginUtil.class.getName());
    /**
     * One shared instance, used by every call to safeToOpenFileWithThisDesigner.
     */
    private static final ConflictPrevention CONFLICT_PREVENTION = new ConflictPrevention();
    private static final PluginId PLUGIN_ID = PluginId.getId("com.vaadin.designer.intellij");

    /**
     * Stays empty until setBrowserUserAgent is called. Being static, it is one value for all
     * projects, and getSystemInfo reports it as it stands.
     */
    private static String browserUserAgent = "";

    /**
     * @return version of the plugin currently in use, or "0.0.0" if the plugin is not found.
     */
    public static String getPluginVersion() {
        IdeaPluginDescriptor plugin = getVaadinDesignerPlugin();
        if (plugin != null) {
            return plugin.getVersion();
        }
        return "0.0.0";
    }

    public static IdeaPluginDescriptor getVaadinDesignerPlugin() {
        return PluginManager.getPlugin(getPluginId());
    }

    public static PluginId getPluginId() {
        return PLUGIN_ID;
    }

    public static String getIdeaVersion() {
        StringBuilder builder = new StringBuilder();
        // Joins three version strings with " - ", giving one line of the form versionName -
        // fullVersion - apiVersion.
        ApplicationInfoImpl appInfo = (ApplicationInfoImpl) ApplicationInfoEx.getInstanceEx();
        builder.append(appInfo.getVersionName());
        builder.append(" - ");
        builder.append(appInfo.getFullVersion());
        builder.append(" - ");
        builder.append(appInfo.getApiVersion());
        return builder.toString();
    }

    /**
     * @return system info like o.s. IDEA version, plugin version, Vaadin version.
     */
    public static String getSystemInfo(Project project) {
        // Each entry is a "Label: value" line ended by the platform line separator, except the
        // last Vaadin line, which has no trailing separator. Browser is empty until a user agent
        // is set, and Vaadin reads "0.0.0" when no module has the jar.
        StringBuilder builder = new StringBuilder();
        builder.append("OS: ")
                .append(System.getProperty("os.name")).append(' ')
                .append(System.getProperty("os.version")).append(' ')
                .append(System.getProperty("os.arch"))
                .append(System.lineSeparator());
        builder.append("Browser: ").append(getBrowserUserAgent()).append(System.lineSeparator());
        builder.append("Java: ").append(System.getProperty("java.version")).append(System.lineSeparator());
        builder.append("IntelliJ: ").append(getIdeaVersion()).append(System.lineSeparator());
        builder.append("Designer: ").append(getPluginVersion()).append(System.lineSeparator());
        builder.append("Vaadin: ").append(getVaadinFrameworkVersionString(project));
        return builder.toString();
    }

    public static void sendMail(String subject, String to, String message) {
        // Each part goes through encode, so spaces become %20 rather than "+", because "+" is not
        // decoded as a space in a mailto URI; e.g. subject "Bug report" becomes
        // subject=Bug%20report.
        String mailto = "mailto:" + encode(to) + "?subject=" + encode(subject) + "&body=" + encode(message);
        try {
            // Any failure, such as no desktop support, no mail handler or a bad URI, is only
            // logged, and the caller gets no signal.
            Desktop.getDesktop().mail(new URI(mailto));
        } catch (Exception e) {
            LOGGER.warn("Failed to send email to " + mailto, e);
        }
    }

    /**
     * @return version of the Vaadin framework that is part of the classpath of
     *         designer
     */
    public static VaadinVersion getPluginVaadinVersion() {
        // Reads the Vaadin version on the plugin's own classpath, not any project's.
        return new VaadinVersion(Version.getFullVersion());
    }

    /**
     * Returns Vaadin version <i>in the project</i> or null if missing.
     * @param project Project to resolve Vaadin version for
     * @return Resolved project version or null.
     */
    @Nullable
    public static VaadinVersion getVaadinFrameworkVersion(Project project) {
        final String vaadinVersionString = getVaadinFrameworkVersionStringOrNull(project);
        if (vaadinVersionString != null) {
            return new VaadinVersion(vaadinVersionString);
        }

        return null;
    }

    /**
     * @return version of the Vaadin framework that is part of the classpath of
     *         the project or "0.0.0" if not found.
     * @param project Project to resolve Vaadin version for
     */
    public static String getVaadinFrameworkVersionString(Project project) {
        String vaadinVersionString = getVaadinFrameworkVersionStringOrNull(project);
        // defaultIfEmpty maps both null and "" to "0.0.0".
        return StringUtils.defaultIfEmpty(vaadinVersionString, "0.0.0");
    }

    private static String getVaadinFrameworkVersionStringOrNull(Project project) {
        // Look through the modules for the jar that contains 'com.vaadin.ui.Component'
        // and return the first detected version.
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            // Modules are checked in the order ModuleManager returns them, and the first non-null
            // version wins, so a project that mixes versions reports whichever module comes first.
            // A project with no modules or no Vaadin jar gives null.
            String jarVersion = JarVersionDetectionUtil.detectJarVersion("com.vaadin.ui.Component", module);
            if (jarVersion != null) {
                return jarVersion;
            }
        }
        return null;
    }

    private static String encode(String p) {
        if (p == null) {
            p = "";
        }
        try {
            // URLEncoder uses form encoding with "+" for spaces. Replacing "+" afterwards is
            // unambiguous, because a literal "+" was already encoded as %2B: "a+b c" becomes
            // "a%2Bb+c", then "a%2Bb%20c".
            return URLEncoder.encode(p, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Could not encode string " + p);
        }
    }

    public static String getBrowserUserAgent() {
        return browserUserAgent;
    }

    public static void setBrowserUserAgent(String userAgent) {
        browserUserAgent = userAgent;
    }

    /**
     * Provide the module's VirtualFile which is located at the module's base
     * directory.
     *
     * @param module
     *            the module object
     */
    public static VirtualFile getModuleBaseDir(Module module) {
        // The first content root is taken as the base directory. With several roots this is
        // whichever ModuleRootManager lists first, and a module with none yields null.
        final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        if (contentRoots.length == 0) {
            return null;
        }
        return contentRoots[0];
    }

    public static Notification showBubbleNotification(@Nullable Project project,
            String title, String message, NotificationType type,
            @Nullable NotificationListener listener) {
        final Notification notification = DESIGNER_BALLOON_NOTIFICATION_GROUP
                .createNotification(title, message, type, listener);
        Notifications.Bus.notify(notification, project);
        return notification;
    }

    public static Notification showLogOnlyNotification(@Nullable Project project,
                                                   String title, String message, NotificationType type,
                                                   @Nullable NotificationListener listener) {
        final Notification notification = DESIGNER_LOG_NOTIFICATION_GROUP
                .createNotification(title, message, type, listener);
        Notifications.Bus.notify(notification, project);
        return notification;
    }

    /**
     * Returns names of files that are open for editing AND are open with another version of the designer.
     * @return list of file names
     */
    public static List<String> getFilesOpenInAnotherDesigner() {
        // Adds one name per matching editor, so a file shown by two foreign designer editors, or
        // open in two projects, appears more than once.
        ArrayList<String> filesOtherVersion = new ArrayList<>();
        // loop over all projects
        for (Project p : ProjectManager.getInstance().getOpenProjects()) {
            // loop over all open files
            for (VirtualFile file : FileEditorManager.getInstance(p).getOpenFiles()) {
                // loop over all open file editors
                FileEditor[] editors = FileEditorManager.getInstance(p).getEditors(file);
                for (FileEditor editor : editors) {
                    // A foreign editor is one whose class lives under a package containing
                    // com.vaadin but outside this plugin's root package.
                    if (isVaadinDesignerEditor(editor)
                            && !isEditorFromThisPlugin(editor)) {
                        filesOtherVersion.add(file.getName());
                    }
                }
            }
        }
        return filesOtherVersion;
    }

    private static boolean isVaadinDesignerEditor(FileEditor editor) {
        // Checked by package name, as the editor classes of other designer versions are not referenced
        return editor.getClass().getPackage().getName().contains("com.vaadin");
    }

    private static boolean isEditorFromThisPlugin(FileEditor editor) {
        String fullPackageName = VaadinDesignWebEditor.class.getPackage().getName();
        // Cuts ".editor" and everything after it from VaadinDesignWebEditor's package
        // com.vaadin.designer.intellij.editor, leaving com.vaadin.designer.intellij. Any editor
        // class under that prefix counts as this plugin's.
        String editorPackage = fullPackageName.substring(0, fullPackageName.indexOf(".editor"));
        return editor.getClass().getPackage().getName().startsWith(editorPackage);
    }

    public static boolean isAnotherDesignerVersionOpen() {
        // Runs the full scan of all open projects on every call.
        return !getFilesOpenInAnotherDesigner().isEmpty();
    }

    public static DialogBuilder createDialogWithWrapTextArea(String title, String errorMessage) {
        // The preferred size starts from what GuiUtils.getSizeByChars gives for 60 characters. Its
        // height is multiplied by 4 and capped at half the screen height; e.g. a 1080-pixel-high
        // screen caps it at 540.
        int averageCharCount = 60;
        int heightSpacing = 4;

        final JTextArea textArea = new JTextArea();
        textArea.setText(errorMessage);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Puts the caret at 0 so a long message opens scrolled to its start.
        textArea.setCaretPosition(0);
        textArea.setMargin(new Insets(10, 10, 10, 10));

        final Dimension size = GuiUtils.getSizeByChars(averageCharCount, textArea);
        final int halfScreenSize = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2.0);
        size.height = Math.min(halfScreenSize, size.height * heightSpacing);

        final JBScrollPane jbScrollPane = new JBScrollPane(textArea,
                JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setPreferredSize(size);

        final DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        // The dialog is returned with no action buttons; callers add any they need before showing
        // it.
        builder.removeAllActions();
        builder.setCenterPanel(jbScrollPane);

        return builder;
    }

    public static boolean isDesignerForThisProject(Project project) {
        // True only when the chosen version's plugin id equals designer 1's.
        return getEditorFor(project).getPluginId().equals(DesignerVersion.DESIGNER1.getPluginId());
    }

    private static DesignerVersion getEditorFor(final @NotNull Project project) {
        final VaadinVersion vaadinVersion = getVaadinFrameworkVersion(project);
        // With no detectable Vaadin jar, the stored per-project preference decides.
        if (vaadinVersion == null) { // null on empty project
            return getDefaultEditor(project);
        } else {
            // Any Vaadin 8 or later version uses designer 2 when it is available
            if (vaadinVersion.getMajorVersion() >= 8 && DesignerVersion.DESIGNER2.isAvailable()) {
                return DesignerVersion.DESIGNER2;
            } else {
                // Reached for Vaadin 7 or earlier, or for 8 and later when designer 2 is
                // unavailable; e.g. 8.1.0 without designer 2 gives DESIGNER1.
                return DesignerVersion.DESIGNER1;
            }
        }
    }

    private static DesignerVersion getDefaultEditor(final @NotNull Project project) {
        PropertiesComponent properties = PropertiesComponent.getInstance(project);
        // PropertiesComponent returns null for a key that was never set. Whatever
        // getVersionByPreferenceValue maps the value to, an unavailable version falls back to
        // LATEST.
        String caption = properties.getValue("vaadin-designer-default");
        final DesignerVersion version = DesignerVersion.getVersionByPreferenceValue(caption);
        if (version.isAvailable()) {
            return version;
        } else {
            return DesignerVersion.LATEST;
        }
    }

    /**
     * Makes sure there are no conflicts with other designer versions.
     * NOTE, this does not block the caller but returns immediately; the conflict dialog is shown later.
     * @param project the project the file belongs to
     * @param file the file to open
     * @return true if the file can be opened with this designer
     */
    public static boolean safeToOpenFileWithThisDesigner(@NotNull Project project, @NotNull final VirtualFile file) {
        // Refuses only when a foreign designer editor is open and this file has no editor yet in
        // this project; a file already open here is always allowed.
        if (isAnotherDesignerVersionOpen() && !isFileAlreadyOpen(project, file)) {
            // The supplier lets ConflictPrevention compute the conflicting file names itself
            // rather than receiving a list made now.
            CONFLICT_PREVENTION.showDialogLater(file.getName(), new ConflictPrevention.Supplier<Collection<String>>() {
                @Override
                public Collection<String> get() {
                    return DesignerPluginUtil.getFilesOpenInAnotherDesigner();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean isDesigner2Installed() {
        return DesignerVersion.DESIGNER2.isAvailable();
    }

    private static boolean isFileAlreadyOpen(@NotNull Project project, @NotNull VirtualFile file) {
        // Counts editors in this project only, and an editor from any plugin counts.
        return FileEditorManager.getInstance(project).getAllEditors(file).length > 0;
    }
}
