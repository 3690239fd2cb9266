/*
 * Hosts an HTML design file in an editor tab that switches, through a card layout, between an
 * embedded browser with the editable design view, a text editor on the raw source, a preview
 * browser and a loading label. Each editor gets its own service factory keyed by a context path
 * derived from the file URL, and the design model held by that factory's model service is the hub:
 * model changes are written back into the document and saved, while user edits to the document are
 * debounced and parsed back into the model. The constructor wires services, license and theme
 * listeners, builds the UI, loads the model when the source validates and registers with the local
 * application server, whose start triggers the browser loads. Most follow-up work is deferred to
 * the event thread and skipped once the editor is disposed or has no model, and dispose removes
 * the browsers, source editor and the model, server, file, document, license, theme and property
 * listeners.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoConstants;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UnexpectedUndoException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentAdapter;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.components.JBCheckBox;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.browser.EmbeddedBrowser;
import com.vaadin.designer.intellij.browser.EmbeddedBrowserFactory;
import com.vaadin.designer.intellij.browser.EmbeddedBrowserLoadListener;
import com.vaadin.designer.intellij.components.QrCodeComponent;
import com.vaadin.designer.intellij.editor.actions.CenterPaperAction;
import com.vaadin.designer.intellij.editor.actions.FeedbackAction;
import com.vaadin.designer.intellij.editor.actions.OpenExternalPreviewPopupAction;
import com.vaadin.designer.intellij.editor.actions.OpenInDefaultBrowserAction;
import com.vaadin.designer.intellij.editor.actions.ReportErrorAction;
import com.vaadin.designer.intellij.editor.actions.RotatePaperAction;
import com.vaadin.designer.intellij.editor.actions.SelectPaperSizeAction;
import com.vaadin.designer.intellij.editor.actions.SelectThemeAction;
import com.vaadin.designer.intellij.editor.actions.SetDesignModeAction;
import com.vaadin.designer.intellij.editor.actions.SetPreviewModeAction;
import com.vaadin.designer.intellij.editor.actions.SetSourceModeAction;
import com.vaadin.designer.intellij.editor.actions.ShowSettingsAction;
import com.vaadin.designer.intellij.log.ErrorMessagePool;
import com.vaadin.designer.intellij.settings.SizePreset;
import com.vaadin.designer.intellij.settings.SizePresetsSettingsComponent;
import com.vaadin.designer.intellij.util.CachedThemeFileUtil;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.intellij.util.PsiUtil;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelChangeListener;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.DesignModelOperationEvent;
import com.vaadin.designer.model.DesignModelOperationListener;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Redo;
import com.vaadin.designer.model.extension.Undo;
import com.vaadin.designer.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer.model.vaadin.HtmlSourceValidationResult;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.model.vaadin.VaadinModelService;
import com.vaadin.designer.model.vaadin.VaadinModelUtil;
import com.vaadin.designer.server.InternalDesingerApplicationMarker;
import com.vaadin.designer.server.KeyboardActionsServiceImpl;
import com.vaadin.designer.server.ServerListener;
import com.vaadin.designer.services.DesignCompatibilityValidator;
import com.vaadin.designer.services.ExternalConnectionService;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.analytics.AnalyticsService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.external.ExternalConnectionListener;
import com.vaadin.designer.services.external.ExternalConnectionModeChangeListener;
import com.vaadin.designer.services.license.LicenseState;
import com.vaadin.designer.services.license.LicenseValidationListener;
import com.vaadin.designer.services.license.LicenseValidationService;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.theme.ThemeChangeListener;
import com.vaadin.designer.services.viewport.CompanionFileProperties;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.ui.declarative.DesignException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FileEditor for Vaadin designs.
 */
@SuppressWarnings("PMD.ExcessiveImports")
@LocalServiceProvider
public class VaadinDesignWebEditor implements FileEditor, ServiceFactoryProvider {

    private static final Logger LOGGER = Logger.getInstance(VaadinDesignWebEditor.class);
    private static final String WEB_EDITOR_ID = VaadinDesignWebEditor.class.getSimpleName();
    /**
     * Captures the theme folder name from a styles.scss path; find() is used, so any prefix is
     * allowed, e.g. "/p/src/main/webapp/VAADIN/themes/mytheme/styles.scss" gives group 1
     * "mytheme", while a path with an extra folder between the theme name and styles.scss does not
     * match.
     */
    private static final Pattern THEME_PATTERN = Pattern.compile("VAADIN/themes/([^/]+)/styles\\.scss");
    /**
     * Edge length in pixels of the square QR code shown in the external preview popup.
     */
    private static final int QR_CODE_SIZE = 150;
    private static final Icon INFO_ICON = DesignerIconLoader.getToolIcon("warning");
    /**
     * Shared by the toolbar, the connection count listener and the popup; it shows INFO_ICON only
     * while there is at least one external connection and remote connections are allowed, and null
     * otherwise.
     */
    private final JLabel warningIconLabel = new JLabel();
    private final Project project;
    private final VirtualFile file;

    public enum DesignMode {
        SOURCE, DESIGN, PREVIEW
    }

    /**
     * Card names for the CardLayout of editorPanel; createEditorPanel adds the cards under these
     * names and every show call must use the same strings.
     */
    private static final String DESIGN_TAB = "design";
    private static final String SRC_TAB = "src";
    private static final String LOADING_TAB = "loading";
    private static final String PREVIEW_TAB = "preview";
    /**
     * Set to TRUE on the document while saveChangedDesign writes the model's HTML, so
     * HtmlChangeListener ignores those edits instead of scheduling a refresh that would parse the
     * model's own output back into the model.
     */
    private static final Key<Boolean> MODEL_ORIGINATED_DOCUMENT_CHANGE = Key.create("MODEL_ORIGINATED_DOCUMENT_CHANGE");

    private JPanel editorPanel;
    private final JLabel loadingLabel = new JLabel("Please wait, loading view...");
    private final ServiceFactory serviceFactory;
    private KeyboardActionsProvider keyboardActionsProvider;
    private SizePresetsSettingsComponent sizePresetsSettingsComponent;

    private JPanel panel;
    private EmbeddedBrowser browser;
    private EmbeddedBrowser previewBrowser;
    /**
     * Replaced by updateTextEditor whenever the license's saving permission flips; many FileEditor
     * methods below simply delegate to whichever instance is current.
     */
    private FileEditor sourceEditor;
    /**
     * The mode the user chose, starting in DESIGN; it can differ from the visible card while a
     * browser is still loading, and the server and browser load listeners read it to decide what
     * to reload or show.
     */
    private DesignMode designMode = DesignMode.DESIGN;
    /**
     * Null means no warning; the validation steps set it to the failure message and clear it on
     * success.
     */
    private String warningDescription = null;
    private boolean sourceValid;

    /**
     * Set once in the constructor and never changed; it is both the service factory id and the
     * context path registered with the application server.
     */
    private String currentContextPath;
    /**
     * At most one theme folder listener is attached at a time; listenToThemeChanges removes the
     * previous one before adding a new one.
     */
    private ThemeFolderListener currentThemeListener;

    private final DesignServerListener serverListener = new DesignServerListener();
    private final ModelChangeListener modelChangeListener = new ModelChangeListener();
    private final ModelOperationListener modelOperationListener = new ModelOperationListener();
    private final ThemeChangeListener themeChangeListener = new MyThemeChangeListener();
    /**
     * Each load listener carries the mode it belongs to, so a finished load switches the card only
     * if the user is still in that mode.
     */
    private final BrowserLoadListener browserLoadListener = new BrowserLoadListener(DesignMode.DESIGN);
    private final BrowserLoadListener previewBrowserLoadListener = new BrowserLoadListener(DesignMode.PREVIEW);
    private final PaperSizeListener paperSizeListener = new PaperSizeListener();
    private final ExternalPropertyReader externalPropertyReader = new ExternalPropertyReader();
    /**
     * Created only after the external properties have been read, so reading them does not echo
     * writes back out.
     */
    private ExternalPropertyWriter externalPropertyWriter;
    private final LicenseChangeHandler licenseChangeHandler;
    private final LicenseDialogHandler licenseDialogHandler;
    private final LicenseStatusBar licenseStatusBar;
    /**
     * Null while detached; addDocumentListener and removeDocumentListener use this field to keep
     * at most one instance on the document.
     */
    private HtmlChangeListener htmlChangeListener;
    /**
     * Last license state applied by updateLicenseState; saveChangedDesign and
     * saveChangedDocumentAndRefreshModel check its saving permission before writing.
     */
    private LicenseState savedLicenseState = LicenseState.NOT_VALIDATED;
    private ActionToolbar paperAndThemeToolbar;

    /**
     * Fires for every file content change in the virtual file system but acts only when the
     * changed file equals getFile(), the design file itself, then regenerates the companion Java
     * file after indexing.
     */
    private VirtualFileListener companionListener = new VirtualFileAdapter() {
        @Override
        public void contentsChanged(@NotNull VirtualFileEvent event) {
            if (Objects.equals(getFile(), event.getFile())) {
                replaceCompanionFileLater();
            }
        }
    };

    /**
     * Stays false until markProviderInitialized is called; until then reloadDesignInBrowser
     * returns without loading anything.
     */
    private boolean isProviderInitialized;
    /**
     * Null until validateDesignFileInteractive runs once; afterwards that method returns true
     * without asking again.
     */
    private DesignCompatibilityValidator.Status designValidationStatus;
    /**
     * Framework version read from the design's properties before setPropertiesFromDesign
     * overwrites the properties with the plugin's version; the compatibility check compares
     * against this value.
     */
    private VaadinVersion vaadinVersionFromFile;
    private ErrorMessagePool.Listener errorMessagePoolListener;

    /**
     * Create editor component.
     *
     * @param project project the file belongs to
     * @param file    the html to open in the editor
     */
    public VaadinDesignWebEditor(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
        // Computed first because every per-editor service lookup below goes through
        // getServiceFactoryId(), which returns this value.
        this.currentContextPath = generateContextPath(file);

        // The factory gets the model and keyboard services registered before this provider is
        // registered, and the per-id lookups further down run only after that registration.
        serviceFactory = new ServiceFactory(this);
        serviceFactory.registerServiceImpl(VaadinModelService.class);
        serviceFactory.registerServiceImpl(KeyboardActionsServiceImpl.class);

        ServiceFactory.registerServiceFactoryProvider(this);
        this.keyboardActionsProvider = new KeyboardActionsProvider(getServiceFactoryId());

        this.sizePresetsSettingsComponent = project.getComponent(SizePresetsSettingsComponent.class);

        // One license listener updates this editor's state and text editor, the other drives the
        // license dialog; both are removed again in dispose, and a click on the status bar also
        // opens the dialog.
        this.licenseChangeHandler = new LicenseChangeHandler();
        getLicenseCheckerService().addLicenseValidationListener(licenseChangeHandler);
        this.licenseDialogHandler = new LicenseDialogHandler(project);
        getLicenseCheckerService().addLicenseValidationListener(licenseDialogHandler);
        this.licenseStatusBar = new LicenseStatusBar();
        licenseStatusBar.onClick(new Runnable() {
            @Override
            public void run() {
                licenseDialogHandler.openDialog();
            }
        });

        // Properties go into the viewport service before anything reads them; the document
        // listener waits for smart mode because it is added through DumbService.
        setPropertiesFromDesign(file);
        getViewPortService().setDesignName(file.getNameWithoutExtension());
        getViewPortService().setProjectName(project.getName());
        setInitialTheme();
        addHtmlChangeListenerWhenSmart();

        // The editor panel is built before the toolbar; it creates the browsers and the source
        // editor, whose read-only state depends on the license state at that moment.
        panel = new JPanel(new BorderLayout());
        editorPanel = createEditorPanel();
        panel.add(createToolbar(), BorderLayout.NORTH);
        panel.add(editorPanel, BorderLayout.CENTER);

        // The model is created only when the source parses; otherwise the editor opens without a
        // model, and deferred work guarded by isDisposedOrModelNull is skipped until a later edit
        // produces a valid source.
        VaadinDesignModelSource source = getValidDesignSource();
        if (source != null) {
            setModel(source);
        }

        registerExternalCountListener();

        createJavaCompanionFile();

        addCompanionListener();

        checkFilesForReadOnly(project, file);

        getAnalyticsService().sendVaadinVersion(
                DesignerPluginUtil.getVaadinFrameworkVersionString(project));

        addExternalConnectionModeChangeListener();

        // The compatibility dialogs run on the event thread after construction, guarded only by
        // disposal so they run even without a model; the license is validated only when the design
        // was accepted.
        invokeLaterIfNotDisposed(new Runnable() {
            @Override
            public void run() {
                //validate if dialog was not canceled
                if (validateDesignFileInteractive()) {
                    getLicenseCheckerService().validateLicense();
                }
            }
        });
    }

    /**
     * Shared services are application-wide, unlike the per-editor services looked up by
     * getServiceFactoryId().
     */
    private static AnalyticsService getAnalyticsService() {
        return (AnalyticsService) ServiceFactory
                .getSharedService(AnalyticsService.class);
    }

    /**
     * Same shared license service for all editors; listeners added here must be removed in
     * dispose.
     */
    private static LicenseValidationService getLicenseCheckerService() {
        return (LicenseValidationService) ServiceFactory
                .getSharedService(LicenseValidationService.class);
    }

    /**
     * Derives the per-design service and server context path from the whole hex digest of the
     * file's presentable URL. Example: a digest starting with bytes 0x0a 0xf3 gives "0af3...".
     */
    public static String generateContextPath(VirtualFile file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = file.getPresentableUrl().getBytes(StandardCharsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            // Uses the lowercase, zero-padded hex from "%02x", so the result is always 32
            // characters.
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so this branch
            // only wraps the checked exception.
            throw new RuntimeException("Failed to generate context path", e);
        }
    }

    /**
     * Builds the user themes by searching the module content, the module with its libraries and
     * the content of each module dependency; every styles.scss found by the filename index that
     * matches THEME_PATTERN becomes a theme named by its folder, mapped to that folder.
     */
    public static IntelliJProjectThemes getAvailableThemes(Project project, Module designFileModule) {
        IntelliJProjectThemes themes = new IntelliJProjectThemes();
        themes.setPreferredTheme(null);

        // Scopes are collected in a list and merged into one union so a single index query covers
        // the module and all its dependencies.
        List<GlobalSearchScope> searchScopes = new ArrayList<>();
        searchScopes.add(designFileModule.getModuleContentScope());
        searchScopes.add(designFileModule.getModuleWithLibrariesScope());
        Set<Module> dependencies = new HashSet<>();
        ModuleUtil.getDependencies(designFileModule, dependencies);
        for (Module dependency : dependencies) {
            searchScopes.add(dependency.getModuleContentScope());
        }

        GlobalSearchScope searchScope = GlobalSearchScope.union(
                searchScopes.toArray(new GlobalSearchScope[searchScopes.size()]));
        Collection<VirtualFile> stylesFilesInScope = FilenameIndex.getVirtualFilesByName(project, "styles.scss", searchScope);
        for (VirtualFile stylesFile : stylesFilesInScope) {
            Matcher themePatternMatcher = THEME_PATTERN.matcher(stylesFile.getPath());
            // Paths containing "vaadin-themes" anywhere are skipped even when they match the
            // pattern.
            if (themePatternMatcher.find() && !stylesFile.getPath().contains("vaadin-themes")) {
                String themeName = themePatternMatcher.group(1);
                themes.addUserTheme(themeName, stylesFile.getParent());
            }
        }

        return themes;
    }

    /**
     * Sizes an HTML label to wrap at a fixed width: a throwaway label renders the same text, its
     * BasicHTML View is given the width and zero height, and the preferred spans then give the
     * wrapped size, rounded up; e.g. width 300 with two wrapped lines yields about 300 by two line
     * heights.
     */
    private static void setPreferredWidth(JLabel jlabel, int width) {
        JLabel resizer = new JLabel();
        resizer.setText(jlabel.getText());
        // The label text must start with "<html>"; only then does Swing store a View under
        // BasicHTML.propertyKey.
        View view = (View) resizer.getClientProperty(BasicHTML.propertyKey);
        view.setSize(width, 0f);
        float w = view.getPreferredSpan(View.X_AXIS);
        float h = view.getPreferredSpan(View.Y_AXIS);
        jlabel.setPreferredSize(new Dimension((int) Math.ceil(w), (int) Math.ceil(h)));
    }

    /**
     * Changes the visibility of the globally registered action instance, so it affects every
     * toolbar that shows this action.
     */
    private static void setErrorReportActionEnabled(boolean enabled) {
        ReportErrorAction action = getAction(ReportErrorAction.REPORT_ERROR_ACTION_ID);
        action.setVisibleReportError(enabled);
    }

    private static void setFeedbackActionEnabled(boolean enabled) {
        FeedbackAction action = getAction("VaadinEditorFeedbackAction");
        action.setVisibleFeedback(enabled);
    }

    /**
     * Unchecked cast to whatever type the caller assigns; ActionManager returns null for an
     * unknown id, which createFeedbackAndReportToolbar checks for.
     */
    private static <T extends AnAction> T getAction(String actionId) {
        return (T) ActionManager.getInstance().getAction(actionId);
    }

    /**
     * Defers the refresh with invokeLater, so the toolbar is updated on the event thread whichever
     * thread the caller runs on.
     */
    private static void updateActionToolbar(final ActionToolbar toolbar) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                toolbar.updateActionsImmediately();
            }
        });
    }

    /**
     * Waits for smart mode and then attaches only if the editor has not been disposed meanwhile.
     */
    private void addHtmlChangeListenerWhenSmart() {
        DumbService.getInstance(project).smartInvokeLater(new Runnable() {
            @Override
            public void run() {
                if (!isDisposed()) {
                    addDocumentListener();
                }
            }
        });
    }

    /**
     * The design file is checked at once; the companion file is checked later in smart mode, and
     * skipped without a model, because resolving it needs PSI and the design model.
     */
    private void checkFilesForReadOnly(final Project project, final VirtualFile file) {
        if (!file.isWritable()) {
            showReadOnlyWarningBubble(project, file.getName());
        }
        DumbService.getInstance(project).smartInvokeLater(new Runnable() {
            @Override
            public void run() {
                if (isDisposedOrModelNull()) {
                    return;
                }
                if (!isCompanionFileWritable(file)) {
                    showReadOnlyWarningBubble(project, getCompanionFileName());
                }
            }
        });
    }

    private String getCompanionFileName() {
        return file.getNameWithoutExtension() + ".java";
    }

    private void showReadOnlyWarningBubble(Project project, String fileName) {
        String title = Messages.EDITOR_WARNING_FILE_READONLY_TITLE + ' ' + fileName;
        String message = Messages.EDITOR_WARNING_FILE_READONLY;

        DesignerPluginUtil.showBubbleNotification(project, title, message, NotificationType.WARNING, null);
    }

    /**
     * A missing or unresolvable companion file counts as writable, so no read-only warning is
     * shown and regeneration is not blocked.
     */
    private boolean isCompanionFileWritable(VirtualFile file) {
        PsiElement companionFile = getCompanionFile(file);
        return companionFile == null || companionFile.isWritable();
    }

    /**
     * Returns null when the Java sources root is absent or not valid for the module, without
     * trying to resolve the file.
     */
    private PsiElement getCompanionFile(VirtualFile file) {
        CompanionFileProperties companionFileProperties = getViewPortService().getProperties();
        if (isJavaSourceRootValid(companionFileProperties)) {
            return PsiUtil.getCompanionFilePsi(project, file, getDesignModel(), companionFileProperties);
        }
        return null;
    }

    private void createJavaCompanionFile() {
        replaceCompanionFileLater();
    }

    /**
     * Keeps the toolbar warning icon in step with the connection count; the update is posted to
     * the event thread because it changes a Swing label.
     */
    private void registerExternalCountListener() {
        getExternalConnectionService().addExternalConnectionListener(
                new ExternalConnectionListener() {
                    @Override
                    public void onConnectionCountChanged() {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                warningIconLabel.setIcon(getExternalConnectionService().getExternalConnectionCount() > 0
                                        && getExternalConnectionService().isRemoteConnectionsAllowed()
                                        ? INFO_ICON : null);
                            }
                        });
                    }
                }
        );
    }

    public KeyboardActionsProvider getKeyboardActionsProvider() {
        return keyboardActionsProvider;
    }

    /**
     * Unlocks reloadDesignInBrowser; until this is called the browsers are never given a URL.
     */
    public void markProviderInitialized() {
        isProviderInitialized = true;
    }

    public SizePresetsSettingsComponent getSizePresetsSettingsComponent() {
        return sizePresetsSettingsComponent;
    }

    /**
     * Validates in two stages: validateDesignSource checks the raw HTML, then the model source is
     * built from a fresh stream; any failure sets the warning, clears sourceValid, publishes
     * sourceInvalid and returns null.
     */
    @Nullable
    private VaadinDesignModelSource getValidDesignSource() {
        if (!validateDesignSource()) {
            return null;
        }
        VaadinDesignModelSource source = null;
        try {
            source = new VaadinDesignModelSource(getServiceFactoryId(), getDesignAsInputStream(file), false);
            sourceValid = true;
            unsetWarning();
            publishSourceValid();
        } catch (DesignException e) {
            sourceValid = false;
            setWarning(e.getMessage());
            publishSourceInvalid();
        } catch (Exception e) {
            sourceValid = false;
            setWarning(Messages.editorWrongContentUnexpectedException(e.getMessage()));
            publishSourceInvalid();
        }
        return source;
    }

    /**
     * Only the first call computes the status and may show dialogs: older or newer minor versions
     * ask the user, newer major versions close the editor and return false, COMPATIBLE returns
     * true; once the status is stored, later calls return true without showing anything.
     */
    private boolean validateDesignFileInteractive() {
        boolean isCompatible = false;
        if (designValidationStatus != null) {
            //status has already been validated
            isCompatible = true;
        } else {
            designValidationStatus = validateDesignFile();
            switch (designValidationStatus) {
                case OLDER_MINOR:
                    isCompatible = askUserToOpenIncompatibleDesign(Messages.EDITOR_OLDER_DESIGN_VERSION);
                    break;
                case NEWER_MINOR:
                    isCompatible = askUserToOpenIncompatibleDesign(Messages.EDITOR_NEWER_DESIGN_VERSION);
                    break;
                case NEWER_MAJOR_PROJECT:
                    closeDesignInNewerProjectAndNotifyUser();
                    break;
                case NEWER_MAJOR_DESIGN:
                    closeNewerVersionDesignAndNotifyUser();
                    break;
                case COMPATIBLE:
                    isCompatible = true;
                    break;
                default:
                    throw new AssertionError("unhandled validation status " + designValidationStatus);
            }
        }
        return isCompatible;
    }

    /**
     * Compares three versions: the one bundled with the plugin, the framework version found in the
     * project and the one read from the design file.
     */
    private DesignCompatibilityValidator.Status validateDesignFile() {
        VaadinVersion bundleVaadinVersion = DesignerPluginUtil.getPluginVaadinVersion();
        VaadinVersion projectVaadinVersion = DesignerPluginUtil.getVaadinFrameworkVersion(getProject());
        DesignCompatibilityValidator.Status status = DesignCompatibilityValidator.validate(
                bundleVaadinVersion, projectVaadinVersion, vaadinVersionFromFile);
        return status;
    }

    /**
     * A null project framework version takes the install-warning path; otherwise the
     * legacy-project dialog is shown, and the editor is closed in both cases.
     */
    private void closeNewerVersionDesignAndNotifyUser() {
        if (DesignerPluginUtil.getVaadinFrameworkVersion(getProject()) == null) {
            //designer2 can be used only in Vaadin8 projects
            openDesigner2InstallWarning();
        } else {
            openDesign2InLegacyProjectDialog();
        }
        closeEditor();
    }

    private void openDesign2InLegacyProjectDialog() {
        com.intellij.openapi.ui.Messages.showWarningDialog(project,
                Messages.EDITOR_LATEST_DESIGN_VERSION,
                Messages.EDITOR_DESIGN_VERSIONING_CONFLICT);
    }

    /**
     * OK schedules a save so the file is rewritten from the model and returns true; Cancel or
     * closing the dialog closes this editor and returns false.
     */
    private boolean askUserToOpenIncompatibleDesign(String userMessage) {
        String message = "<html>";
        message += userMessage;
        message += "<br>";
        message += Messages.EDITOR_DESIGN_VERSION_RELEASE_NOTES;
        message += "</html>";
        int result = com.intellij.openapi.ui.Messages.showOkCancelDialog(project,
                message,
                Messages.EDITOR_DESIGN_VERSIONING_CONFLICT,
                com.intellij.openapi.ui.Messages.getWarningIcon());
        if (result == com.intellij.openapi.ui.Messages.OK) {
            saveChangedDesignLater();
            return true;
        } else {
            closeEditor();
            return false;
        }
    }

    /**
     * Relies on vaadinVersionFromFile being set for this status; a file major version of 8 or more
     * shows the install warning, lower versions the migration warning.
     */
    private void closeDesignInNewerProjectAndNotifyUser() {
        if (vaadinVersionFromFile.getMajorVersion() >= 8) {
            openDesigner2InstallWarning();
        } else {
            openMigrationWarning();
        }
        closeEditor();
    }

    private void openDesigner2InstallWarning() {
        com.intellij.openapi.ui.Messages.showWarningDialog(project,
                Messages.EDITOR_NEWER_MAJOR_DESIGN_VERSION,
                Messages.EDITOR_DESIGN_VERSIONING_CONFLICT);
    }

    private void openMigrationWarning() {
        String message = "<html>";
        message += Messages.EDITOR_LEGACY_DESIGN_VERSION_DESCRIPTION;
        message += "<br>";
        message += Messages.EDITOR_LEGACY_DESIGN_VERSION_LINK;
        message += "</html>";
        com.intellij.openapi.ui.Messages.showWarningDialog(project,
                message,
                Messages.EDITOR_DESIGN_VERSIONING_CONFLICT);
    }

    /**
     * Closes this design file in the window that is current in the project's editor manager.
     */
    private void closeEditor() {
        FileEditorManagerEx fileEditorManager = (FileEditorManagerEx) FileEditorManager.getInstance(project);
        fileEditorManager.closeFile(file, fileEditorManager.getCurrentWindow());
    }

    /**
     * Checks the raw HTML with the validator under this editor's service id and records the result
     * in sourceValid, the warning and the published valid or invalid event.
     */
    private boolean validateDesignSource() {
        InputStream stream = getDesignAsInputStream(file);
        HtmlSourceValidationResult validationResult = VaadinModelUtil.validateHtmlSource(getServiceFactoryId(), stream);
        if (validationResult.isValid()) {
            sourceValid = true;
            unsetWarning();
            publishSourceValid();
        } else {
            sourceValid = false;
            LOGGER.warn(validationResult.getValidationMessage(), validationResult.getExceptionThrown());
            setWarning(validationResult.getValidationMessage());
            publishSourceInvalid();
        }
        return sourceValid;
    }

    /**
     * Order matters: parse the HTML properties, fill a missing Java sources root, apply external
     * properties, capture the file's version and replace it with the plugin's, and only then add
     * listeners, so none of these setup writes triggers a write-back or a save.
     */
    private void setPropertiesFromDesign(VirtualFile file) {
        PropertiesProvider properties = new HtmlDocumentFormatter().parseProperties(getDesignAsHtml(file));
        ensurePropertiesHasJavaSourcesRoot(properties);
        externalPropertyReader.read(file, properties);
        vaadinVersionFromFile = properties.getVaadinVersion();
        properties.setVaadinVersion(DesignerPluginUtil.getPluginVaadinVersion());
        // ExternalPropertyWriter must be registered after reading the properties
        externalPropertyWriter = new ExternalPropertyWriter(file);
        properties.addEditorPropertyListener(externalPropertyWriter);
        properties.addEditorPropertyListener(paperSizeListener);
        // Only properties stored in the HTML trigger a design save; the rest reach the file
        // through externalPropertyWriter.
        properties.addEditorPropertyListener(new EditorPropertyListener() {
            @Override
            public void onEditorPropertyChange(EditorPropertyEvent event) {
                if (event.getProperty().isPersistedInHtml()) {
                    saveChangedDesignLater();
                }
            }
        });
        getViewPortService().setProperties(properties);
    }

    /**
     * Fills the Java sources root from the module only when the HTML did not specify one; an
     * existing value is kept even if it is invalid.
     */
    private void ensurePropertiesHasJavaSourcesRoot(PropertiesProvider properties) {
        String javaSourcesRoot = properties.getJavaSourcesRoot();
        if (javaSourcesRoot == null) {
            javaSourcesRoot = DesignUtil.getJavaSourceRoot(getModule(), getFile());
            properties.setJavaSourcesRoot(javaSourcesRoot);
        }
    }

    public String getServiceFactoryId() {
        return currentContextPath;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    public Document getDocument() {
        return FileDocumentManager.getInstance().getDocument(file);
    }

    private void saveDocument(Document document) {
        FileDocumentManager.getInstance().saveDocument(document);
    }

    /**
     * Waits for smart mode and a non-modal state, then regenerates only with a model, with the
     * shared license service currently allowing saving and with a writable or missing companion
     * file.
     */
    private void replaceCompanionFileLater() {
        DumbService.getInstance(project).smartInvokeLater(new Runnable() {
            @Override
            public void run() {
                if (isDisposedOrModelNull()) {
                    return;
                }
                if (getLicenseCheckerService().getState().isSavingAllowed()
                        && isCompanionFileWritable(file)) {
                    replaceCompanionFile();
                }
            }
        }, ModalityState.NON_MODAL);
    }

    /**
     * Does nothing when the Java sources root is missing or invalid, so a design without a usable
     * root never gets a companion file.
     */
    private void replaceCompanionFile() {
        CompanionFileProperties companionFileProperties = getViewPortService().getProperties();
        if (isJavaSourceRootValid(companionFileProperties)) {
            DesignUtil.replaceCompanionFileContent(project, getFile(), getDesignModel(), companionFileProperties);
        }
    }

    private boolean isJavaSourceRootValid(CompanionFileProperties properties) {
        String javaSourcesRoot = properties.getJavaSourcesRoot();
        return javaSourcesRoot != null &&
                DesignUtil.isJavaRootValid(getModule(), getFile(), javaSourcesRoot);
    }

    /**
     * IOException becomes an unchecked exception; the caller owns the returned stream.
     */
    private InputStream getDesignAsInputStream(VirtualFile file) {
        try {
            return file.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the whole file as UTF-8 and closes the stream through try-with-resources.
     */
    private String getDesignAsHtml(VirtualFile file) {
        try (InputStream inputStream = getDesignAsInputStream(file)) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The model is created only if the service has none, so calling this again keeps the existing
     * model; then listeners are added, the context path is registered with the server and modelSet
     * is published.
     */
    private void setModel(@NotNull VaadinDesignModelSource source) {
        if (getDesignModel() == null) {
            getModelService().setModel(new DesignModel(source));
        }
        addModelListeners();
        registerContextPathWithServer();
        publishModelSet();
    }

    private void addModelListeners() {
        DesignModel model = getDesignModel();
        if (model != null) {
            model.addChangeListener(modelChangeListener);
            model.addOperationListener(modelOperationListener);
        }
    }

    private void removeModelListeners() {
        DesignModel model = getDesignModel();
        if (model != null) {
            model.removeChangeListener(modelChangeListener);
            model.removeOperationListener(modelOperationListener);
        }
    }

    /**
     * Reparses from the file's contents, not the in-memory document, which is why
     * saveChangedDocumentAndRefreshModel saves the document first.
     */
    private void refreshModelFromHtml() {
        DesignModel model = getDesignModel();
        if (model != null) {
            model.refreshAndNotify(new DesignSourceChange(getDesignAsHtml(file)));
        }
    }

    private ModelService<DesignModel> getModelService() {
        return (ModelService<DesignModel>) ServiceFactory
                .getService(getServiceFactoryId(), ModelService.class);
    }

    private ViewPortService getViewPortService() {
        return (ViewPortService) ServiceFactory
                .getService(getServiceFactoryId(), ViewPortService.class);
    }

    private void addCompanionListener() {
        VirtualFileManager.getInstance().addVirtualFileListener(companionListener);
    }

    private void removeCompanionListener() {
        VirtualFileManager.getInstance().removeVirtualFileListener(companionListener);
    }

    /**
     * Returns null until setModel has stored a model in this editor's model service.
     */
    @Nullable
    public DesignModel getDesignModel() {
        ModelService<DesignModel> modelService = (ModelService<DesignModel>) ServiceFactory
                .getService(getServiceFactoryId(), ModelService.class);
        return modelService.getModel();
    }

    private ThemeService getThemeService() {
        return (ThemeService) ServiceFactory
                .getService(getServiceFactoryId(), ThemeService.class);
    }

    /**
     * Loads the user themes, listens for theme switches and starts watching the current theme's
     * folder.
     */
    private void setInitialTheme() {
        getThemeService().setThemes(getAvailableThemes(project, getModule()));
        getThemeService().addThemeChangeListener(themeChangeListener);
        listenToThemeChanges(getThemeService().getTheme());
    }

    /**
     * Writes the model's HTML into the document and saves it, only when the license allows saving
     * and the file is writable; it runs as a write action inside a command bound to the document.
     */
    private void saveChangedDesign() {
        if (!savedLicenseState.isSavingAllowed() || !file.isWritable()) {
            return;
        }
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
            @Override
            public void run() {
                CommandProcessor.getInstance().executeCommand(project, new Runnable() {
                    @Override
                    public void run() {
                        final Document document = getDocument();
                        // Detaching the listener and setting the flag keep this write from being
                        // read back as a user edit; the finally block restores both even if
                        // serialising the model throws.
                        removeDocumentListener();
                        // Ensure that the undo manager doesn't save our automatic changes to the document
                        document.putUserData(UndoConstants.DONT_RECORD_UNDO, Boolean.TRUE);
                        document.putUserData(MODEL_ORIGINATED_DOCUMENT_CHANGE, Boolean.TRUE);
                        try {
                            document.setText(ModelUtil.toHTML(getDesignModel()));
                            saveDocument(document);
                        } finally {
                            document.putUserData(UndoConstants.DONT_RECORD_UNDO, Boolean.FALSE);
                            document.putUserData(MODEL_ORIGINATED_DOCUMENT_CHANGE, Boolean.FALSE);
                            addDocumentListener();
                        }
                    }
                }, null, null, getDocument());
            }
        });
    }

    /**
     * Defers the save to the event thread; it is dropped if the editor is disposed or has no model
     * by then.
     */
    private void saveChangedDesignLater() {
        invokeLater(new Runnable() {
            @Override
            public void run() {
                saveChangedDesign();
            }
        });
    }

    /**
     * The condition is evaluated when the task is about to run, so disposal after scheduling still
     * cancels it.
     */
    private void invokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable, ifDisposedOrModelNull());
    }

    private Condition ifDisposedOrModelNull() {
        return new Condition() {
            @Override
            public boolean value(Object o) {
                return isDisposedOrModelNull();
            }
        };
    }

    private boolean isDisposed() {
        return Disposer.isDisposed(this);
    }

    private boolean isDisposedOrModelNull() {
        return isDisposed() || getDesignModel() == null;
    }

    /**
     * Checks only disposal, so the task also runs before any model exists.
     */
    private void invokeLaterIfNotDisposed(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable, ifThisEditorDisposed());
    }

    private ActionToolbar createPaperAndThemeToolbar() {
        return ActionManager.getInstance().createActionToolbar(
                "VaadinEditorLeftmostToolbar",
                new DefaultActionGroup(new CenterPaperAction(this),
                        new SelectPaperSizeAction(this),
                        Separator.getInstance(),
                        new RotatePaperAction(this),
                        new ShowSettingsAction(this),
                        Separator.getInstance(),
                        new SelectThemeAction(this)
                ), true);
    }

    private ActionToolbar createModeSelectToolbar() {
        return ActionManager.getInstance().createActionToolbar(
                "VaadinEditorModeSelectToolbar",
                new DefaultActionGroup(new SetDesignModeAction(this),
                        new SetSourceModeAction(this),
                        new SetPreviewModeAction(this)
                ), true);
    }

    private ActionToolbar createExternalPreviewToolbar() {
        return ActionManager.getInstance().createActionToolbar(
                "VaadinEditorExternalPreviewToolbar",
                new DefaultActionGroup(new OpenExternalPreviewPopupAction(this)
                ), true);
    }

    /**
     * The feedback and report actions are registered globally under fixed ids; if the registered
     * instance belongs to another project it is unregistered and replaced, so the most recently
     * built toolbar's project owns them.
     */
    private ActionToolbar createFeedbackAndReportToolbar() {
        ActionManager actionManager = ActionManager.getInstance();
        PluginId designerPluginId = DesignerPluginUtil.getPluginId();

        FeedbackAction feedbackAction = getAction("VaadinEditorFeedbackAction");
        if (feedbackAction == null || !feedbackAction.getProject().equals(project)) {
            actionManager.unregisterAction("VaadinEditorFeedbackAction");

            feedbackAction = new FeedbackAction(project);
            actionManager.registerAction("VaadinEditorFeedbackAction", feedbackAction, designerPluginId);
        }

        ReportErrorAction reportErrorAction = getAction(ReportErrorAction.REPORT_ERROR_ACTION_ID);
        if (reportErrorAction == null || !reportErrorAction.getProject().equals(project)) {
            actionManager.unregisterAction(ReportErrorAction.REPORT_ERROR_ACTION_ID);

            reportErrorAction = new ReportErrorAction(project);
            actionManager.registerAction(ReportErrorAction.REPORT_ERROR_ACTION_ID, reportErrorAction, designerPluginId);
        }

        return actionManager.createActionToolbar(
                "VaadinEditorFeedbackAndReportToolbar",
                new DefaultActionGroup(feedbackAction, reportErrorAction), true);
    }

    /**
     * Lays out one row of toolbars in a grid: paper and theme at column 0, feedback and report at
     * 1, mode selection at 2, external preview at 3, then the warning icon; the license status bar
     * goes below the row.
     */
    private JPanel createToolbar() {
        JPanel actionsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        paperAndThemeToolbar = createPaperAndThemeToolbar();
        constraints.weightx = 1;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        actionsPanel.add(paperAndThemeToolbar.getComponent(), constraints);

        constraints.weightx = 1;
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        final ActionToolbar feedbackAndReportToolbar = createFeedbackAndReportToolbar();
        actionsPanel.add(feedbackAndReportToolbar.getComponent(), constraints);

        // The listener is kept in a field by createErrorMessagePoolListener so dispose can remove
        // it from the shared pool.
        ErrorMessagePool.getInstance().addListener(createErrorMessagePoolListener(feedbackAndReportToolbar));

        constraints.weightx = 1;
        constraints.gridx = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        actionsPanel.add(createModeSelectToolbar().getComponent(), constraints);

        constraints.weightx = 1;
        constraints.gridx = 3;
        constraints.anchor = GridBagConstraints.LINE_END;

        actionsPanel.add(createExternalPreviewToolbar().getComponent(), constraints);

        constraints.gridx = 4;
        constraints.anchor = GridBagConstraints.LINE_START;

        // Sets the initial icon state; later changes arrive through the connection count listener.
        if (getExternalConnectionService().getExternalConnectionCount() > 0
                && getExternalConnectionService().isRemoteConnectionsAllowed()) {
            warningIconLabel.setIcon(INFO_ICON);
        }
        actionsPanel.add(warningIconLabel);


        JPanel panel = new JPanel(new BorderLayout());
        panel.add(actionsPanel, BorderLayout.NORTH);
        panel.add(licenseStatusBar.getComponent(), BorderLayout.CENTER);

        return panel;
    }

    /**
     * A new pooled error hides the feedback action and shows the report action; clearing the pool
     * reverses that, and the toolbar is refreshed each time.
     */
    private ErrorMessagePool.Listener createErrorMessagePoolListener(final ActionToolbar feedbackAndReportActionToolbar) {
        errorMessagePoolListener = new ErrorMessagePool.Listener() {
            @Override
            public void newEntryAdded() {
                setFeedbackActionEnabled(false);
                setErrorReportActionEnabled(true);
                updateActionToolbar(feedbackAndReportActionToolbar);
            }

            @Override
            public void poolCleared() {
                setFeedbackActionEnabled(true);
                setErrorReportActionEnabled(false);
                updateActionToolbar(feedbackAndReportActionToolbar);
            }
        };
        return errorMessagePoolListener;
    }

    /**
     * Builds the four cards; the design browser is wrapped so IDE data requests reach the keyboard
     * actions provider, and the source editor is created read-only or writable from the current
     * license state.
     */
    private JPanel createEditorPanel() {
        JPanel result = new JPanel(new CardLayout());
        EmbeddedBrowserFactory browserFactory = getEmbeddedBrowserFactory();
        // The flag passed is false for the design browser and true for the preview browser.
        browser = browserFactory.create(false);
        browser.addLoadListener(browserLoadListener);
        result.add(DESIGN_TAB, new DataProviderComponent(browser.getUIComponent(), keyboardActionsProvider));
        sourceEditor = DesignTextEditorProvider.getInstance().createEditor(
                project, file, getLicenseCheckerService().getState().isSavingAllowed());
        result.add(SRC_TAB, sourceEditor.getComponent());
        previewBrowser = browserFactory.create(true);
        previewBrowser.addLoadListener(previewBrowserLoadListener);
        result.add(PREVIEW_TAB, previewBrowser.getUIComponent());
        loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        result.add(LOADING_TAB, loadingLabel);
        return result;
    }

    @SuppressFBWarnings(value = {"NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE"}, justification = "hasComponent check deals with null component")
    private EmbeddedBrowserFactory getEmbeddedBrowserFactory() {
        // A missing browser factory component is a setup error and fails fast.
        if (!project.hasComponent(EmbeddedBrowserFactory.class)) {
            throw new IllegalStateException("No EmbeddedBrowserFactory component found");
        }
        return project.getComponent(EmbeddedBrowserFactory.class);
    }

    private boolean isServerRunning() {
        IntellijApplicationServer server = getIntellijApplicationServer();
        return server.isRunning();
    }

    private void registerContextPathWithServer() {
        IntellijApplicationServer server = getIntellijApplicationServer();
        server.addServerListener(serverListener);
        // The server tells only of its first start, so a design opened while it runs loads now.
        boolean running = server.isRunning();
        server.registerContextPath(currentContextPath);
        if (running) {
            serverListener.serverStarted();
        }
    }

    /**
     * The server listener is removed only when the context path is still registered, so a repeated
     * call does nothing.
     */
    private void unregisterContextPathWithServer() {
        IntellijApplicationServer server = getIntellijApplicationServer();
        if (currentContextPath != null && server.isContextPathRegistered(currentContextPath)) {
            server.unregisterContextPath(currentContextPath);
            server.removeServerListener(serverListener);
        }
    }

    private void setWarning(String warningString) {
        warningDescription = warningString;
    }

    private void unsetWarning() {
        warningDescription = null;
    }

    public boolean hasWarning() {
        return warningDescription != null;
    }

    /**
     * Callers must check hasWarning first; with assertions disabled this returns null instead.
     */
    @NotNull
    public String getWarningDescription() {
        assert hasWarning();
        return warningDescription;
    }

    @NotNull
    public VirtualFile getFile() {
        return file;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    public boolean isSourceValid() {
        return sourceValid;
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return panel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return panel;
    }

    @NotNull
    @Override
    public String getName() {
        return "Vaadin design";
    }

    @Override
    public FileEditorState getState(@NotNull FileEditorStateLevel level) {
        // A new empty state on each call; setState ignores whatever it is given.
        return new DesignerEditorState();
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
        // Restoring from previous session is not implemented yet, so just ignore the state.
    }

    @Override
    public boolean isModified() {
        // Modification and validity come from the source text editor, which shares the same
        // document as this editor.
        return sourceEditor.isModified();
    }

    @Override
    public boolean isValid() {
        return sourceEditor.isValid();
    }

    @Override
    public void selectNotify() {
        sourceEditor.selectNotify();
    }

    @Override
    public void deselectNotify() {
        sourceEditor.deselectNotify();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        sourceEditor.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
        sourceEditor.removePropertyChangeListener(listener);
    }

    @Nullable
    @Override
    public BackgroundEditorHighlighter getBackgroundHighlighter() {
        return sourceEditor.getBackgroundHighlighter();
    }

    @Nullable
    @Override
    public FileEditorLocation getCurrentLocation() {
        return sourceEditor.getCurrentLocation();
    }

    @Nullable
    @Override
    public StructureViewBuilder getStructureViewBuilder() {
        return null;
    }

    /**
     * Releases browsers and the source editor first, then detaches listeners; service listeners
     * are removed only while the services still resolve for this id, and unregistering the
     * provider comes last because the earlier steps still look services up by id.
     */
    @Override
    public void dispose() {
        if (browser != null) {
            browser.dispose();
        }

        if (previewBrowser != null) {
            previewBrowser.dispose();
        }

        if (sourceEditor != null) {
            DesignTextEditorProvider.getInstance().disposeEditor(sourceEditor);
        }
        ErrorMessagePool.getInstance().removeListener(errorMessagePoolListener);

        removeModelListeners();
        unregisterContextPathWithServer();
        removeCompanionListener();
        removeDocumentListener();
        getLicenseCheckerService().removeLicenseValidationListener(licenseChangeHandler);
        getLicenseCheckerService().removeLicenseValidationListener(licenseDialogHandler);
        if (ServiceFactory.isServiceAvailable(getServiceFactoryId(), ThemeService.class)) {
            getThemeService().removeThemeChangeListener(themeChangeListener);
        }
        if (ServiceFactory.isServiceAvailable(getServiceFactoryId(), ViewPortService.class)
                && getViewPortService().getProperties() != null) {
            getViewPortService().getProperties().removeEditorPropertyListener(paperSizeListener);
            getViewPortService().getProperties().removeEditorPropertyListener(externalPropertyWriter);
        }
        if (currentThemeListener != null) {
            VirtualFileManager.getInstance().removeVirtualFileListener(currentThemeListener);
            EditorFactory.getInstance().getEventMulticaster().removeDocumentListener(currentThemeListener);
        }

        ServiceFactory.unregisterServiceFactoryProvider(this);
    }

    @Nullable
    @Override
    public <T> T getUserData(@NotNull Key<T> key) {
        // User data lives on the current source editor instance.
        return sourceEditor.getUserData(key);
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, T value) {
        sourceEditor.putUserData(key, value);
    }

    public void showLoadingText() {
        CardLayout layout = (CardLayout) editorPanel.getLayout();
        layout.show(editorPanel, LOADING_TAB);
    }

    /**
     * Shows the loading card and loads the design URL, marked as coming from the IDE, or the
     * preview URL; the card switches back when the matching load listener's onLoad runs. Any mode
     * other than DESIGN takes the preview branch.
     */
    private void reloadDesignInBrowser() {
        if (!isProviderInitialized) {
            return;
        }
        IntellijApplicationServer server = getIntellijApplicationServer();
        showLoadingText();
        if (designMode == DesignMode.DESIGN) {
            String editableUrl = server.getEditableServerUrl(currentContextPath);
            browser.load(InternalDesingerApplicationMarker.markUrlWithIDEMarker(editableUrl));
        } else {
            previewBrowser.load(server.getPreviewServerUrl(currentContextPath));
        }
    }


    private void activateDesignMode(DesignMode designMode) {
        switch (designMode) {
            case DESIGN:
                activateDesignMode();
                break;
            case PREVIEW:
                activatePreviewMode();
                break;
            case SOURCE:
                activateSourceMode();
                break;
            default:
                throw new IllegalArgumentException(String.format(
                        "Design mode %s is not currently implemented", designMode));
        }
    }

    public DesignMode getDesignMode() {
        return designMode;
    }

    /**
     * Entering design or preview first flushes a pending debounced edit at once and then requires
     * a valid source; an invalid source forces the source card and shows the warning in an error
     * dialog, while source mode is always entered directly.
     */
    public void setDesignMode(DesignMode designMode) {
        if (designMode == DesignMode.DESIGN || designMode == DesignMode.PREVIEW) {
            // Example: the user types and clicks Design within the two seconds; the timer is
            // cancelled and the save and model refresh run now instead of later.
            if (htmlChangeListener != null && htmlChangeListener.isDocumentChanged()) {
                htmlChangeListener.cancelTimer();
                // No point to run the notification update in invokeLater loop, since user wants to preview the HTML now.
                saveChangedDocumentAndRefreshModel();
            }

            if (!isSourceValid()) {
                // Force source mode
                activateDesignMode(DesignMode.SOURCE);
                com.intellij.openapi.ui.Messages.showErrorDialog(Messages.editorWrongContent(getWarningDescription()),
                        Messages.EDITOR_ERROR_DIALOG_TITLE);
                return;
            }
        }
        activateDesignMode(designMode);
    }

    public void centerPaper() {
        getViewPortService().centerPaper();
    }

    /**
     * Swaps width and height, e.g. 1024 by 768 becomes 768 by 1024.
     */
    public void rotatePaper() {
        ViewPortService service = getViewPortService();
        int paperWidth = service.getPaperWidth();
        int paperHeight = service.getPaperHeight();
        service.setPaperSize(paperHeight, paperWidth);
    }

    /**
     * Stores the theme, drops the cached theme file and moves the folder listener to the new
     * theme.
     */
    public void applyTheme(String themeName) {
        getThemeService().setTheme(themeName);
        CachedThemeFileUtil.invalidateThemeFile(project);
        listenToThemeChanges(themeName);
    }

    @Nullable
    public Module getModule() {
        return ModuleUtil.findModuleForFile(file, project);
    }

    /**
     * With no module the previous listener stays in place; otherwise it is replaced, and the file
     * listener is tied to this editor as parent disposable while the document listener is removed
     * by hand.
     */
    private void listenToThemeChanges(String themeName) {
        Module designFileModule = getModule();
        if (designFileModule == null) {
            return;
        }
        VirtualFile themeFolder = getAvailableThemes(project, designFileModule).getUserThemePath(themeName);
        if (currentThemeListener != null) {
            VirtualFileManager.getInstance().removeVirtualFileListener(currentThemeListener);
            EditorFactory.getInstance().getEventMulticaster().removeDocumentListener(currentThemeListener);
        }
        currentThemeListener = new ThemeFolderListener(project, themeFolder, getServiceFactoryId());
        VirtualFileManager.getInstance().addVirtualFileListener(currentThemeListener, this);
        EditorFactory.getInstance().getEventMulticaster().addDocumentListener(currentThemeListener);
    }

    public String getCurrentTheme() {
        if (ServiceFactory.isServiceAvailable(getServiceFactoryId(), ThemeService.class)) {
            return getThemeService().getTheme();
        }
        // Returns the empty string when the theme service no longer resolves, e.g. after disposal.
        return "";
    }

    public void launchInDefaultBrowser() {
        BrowserUtil.browse(getExternalServerUrl());
    }

    /**
     * Looks up the preset matching the current paper width and height in the project's size
     * settings.
     */
    public SizePreset getPaperSize() {
        int width = getViewPortService().getPaperWidth();
        int height = getViewPortService().getPaperHeight();
        return sizePresetsSettingsComponent.getSizePresetBySize(width, height);
    }

    public void setPaperSize(SizePreset size) {
        getViewPortService().setPaperSize(size.getWidth(), size.getHeight());
    }

    public List<SizePreset> getAvailablePaperSizes() {
        return sizePresetsSettingsComponent.getSizePresets();
    }

    private ActionToolbar createLaunchDefaultBrowserToolbar(
            final JBPopup openBrowserPopup) {
        return ActionManager.getInstance().createActionToolbar(
                "VaadinEditorLaunchDefaultBrowserToolbar",
                new DefaultActionGroup(
                        new OpenInDefaultBrowserAction(this, openBrowserPopup)), true);
    }

    /**
     * Builds a fresh popup on each call: URL and open-in-browser toolbar in row 0, usage text in
     * row 1, the QR code spanning both rows in column 2, the local-only checkbox in row 2 and,
     * only with remote connections allowed, the connection count in row 3.
     */
    public void showOpenInExternalBrowserPopup(final Component component) {
        JPanel popUpPanel = new JPanel(new GridBagLayout());
        final JBPopup openBrowserPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(popUpPanel, null).createPopup();

        boolean remoteConnectionsAllowed = getExternalConnectionService().isRemoteConnectionsAllowed();
        int externalConnectionsCount = getExternalConnectionService().getExternalConnectionCount();

        String url = getExternalServerUrl();
        final JLabel urlLabel = new JLabel("<html><a href=\"" + url + "\">" + url + "</a></html>");

        final JLabel usage = new JLabel();

        usage.setText("<html>" + (remoteConnectionsAllowed ? Messages.EDITOR_EXTERNAL_CONNECTION_REMOTE_DESC :
                Messages.EDITOR_EXTERNAL_CONNECTION_LOCAL_DESC) + "</html>");

        setPreferredWidth(usage, 300);

        final JBCheckBox disallowExternalConnections = new JBCheckBox(Messages.EDITOR_EXTERNAL_CONNECTION_ALLOW_LOCAL_ONLY);
        final JLabel connectionCount = new JLabel(Messages.EDITOR_EXTERNAL_CONNECTION_NO_EXTERNAL_BROWSERS, INFO_ICON, SwingConstants.CENTER);
        if (externalConnectionsCount > 0) {
            connectionCount.setText(Messages.externalBrowsersConnected(externalConnectionsCount));
        }
        // Scoped to this popup and removed when it closes; it updates the count text and toolbar
        // icon only while remote connections are allowed.
        final ExternalConnectionListener listener = new ExternalConnectionListener() {
            @Override
            public void onConnectionCountChanged() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        int externalConnectionsCount = getExternalConnectionService().getExternalConnectionCount();
                        if (getExternalConnectionService().isRemoteConnectionsAllowed()) {
                            if (externalConnectionsCount == 0) {
                                connectionCount.setText(Messages.EDITOR_EXTERNAL_CONNECTION_NO_EXTERNAL_BROWSERS);
                                warningIconLabel.setIcon(null);
                            } else {
                                connectionCount.setText(Messages.externalBrowsersConnected(externalConnectionsCount));
                                warningIconLabel.setIcon(INFO_ICON);
                            }

                        }
                    }
                });
            }
        };
        getExternalConnectionService().addExternalConnectionListener(listener);
        openBrowserPopup.addListener(new JBPopupListener() {

            @Override
            public void beforeShown(LightweightWindowEvent lightweightWindowEvent) {

            }

            @Override
            public void onClosed(LightweightWindowEvent lightweightWindowEvent) {
                getExternalConnectionService().removeExternalConnectionListener(listener);
            }
        });

        GridBagConstraints gc1 = new GridBagConstraints();
        gc1.gridx = 0;
        gc1.gridy = 0;
        gc1.anchor = GridBagConstraints.LINE_START;
        gc1.insets = new Insets(6, 6, 3, 3);
        popUpPanel.add(urlLabel, gc1);

        GridBagConstraints gc2 = new GridBagConstraints();
        gc2.gridx = 1;
        gc2.gridy = 0;
        gc2.anchor = GridBagConstraints.LINE_START;
        gc2.insets = new Insets(6, 3, 3, 3);
        popUpPanel.add(createLaunchDefaultBrowserToolbar(openBrowserPopup).getComponent(), gc2);

        GridBagConstraints gc3 = new GridBagConstraints();
        gc3.gridx = 0;
        gc3.gridy = 1;
        gc3.anchor = GridBagConstraints.LINE_START;
        gc3.gridwidth = 2;
        gc3.insets = new Insets(3, 6, 3, 3);
        popUpPanel.add(usage, gc3);

        //Add QRCode
        QrCodeComponent qrCodeComponent = new QrCodeComponent();
        qrCodeComponent.setSize(QR_CODE_SIZE, QR_CODE_SIZE);
        // A QR generation failure is logged and the popup is shown without the code.
        try {
            qrCodeComponent.setContent(url);

            GridBagConstraints gc4 = new GridBagConstraints();
            gc4.gridx = 2;
            gc4.gridy = 0;
            gc4.gridheight = 2;
            gc4.insets = new Insets(6, 3, 6, 6);
            popUpPanel.add(qrCodeComponent, gc4);
        } catch (QrCodeComponent.QrCodeGenerationException qrCodeException) {
            LOGGER.error("Failed to create QR code", qrCodeException);
        }

        // Left click closes the popup and opens the URL; hovering shows a hand cursor.
        urlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    openBrowserPopup.cancel();
                    launchInDefaultBrowser();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                urlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                urlLabel.setCursor(Cursor.getDefaultCursor());
            }
        });

        GridBagConstraints gc5 = new GridBagConstraints();
        gc5.gridx = 0;
        gc5.gridy = 2;
        gc5.gridwidth = 3;
        gc5.anchor = GridBagConstraints.LINE_START;
        popUpPanel.add(disallowExternalConnections, gc5);

        // Checked means local only, so it is the inverse of the remote setting; the QR code is
        // visible only with remote allowed.
        disallowExternalConnections.setSelected(!remoteConnectionsAllowed);
        qrCodeComponent.setVisible(remoteConnectionsAllowed);

        disallowExternalConnections.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        showOnlyLocal(e.getStateChange() == ItemEvent.SELECTED);
                    }

                    // Changes the service setting, then closes and rebuilds the popup so its URL,
                    // text and rows match the new mode, and updates the toolbar icon.
                    private void showOnlyLocal(boolean localOnly) {
                        ExternalConnectionService externalConnectionService = getExternalConnectionService();
                        externalConnectionService.setRemoteConnectionsAllowed(!localOnly);
                        openBrowserPopup.cancel();
                        showOpenInExternalBrowserPopup(component);
                        if (localOnly) {
                            warningIconLabel.setIcon(null);
                        } else {
                            if (externalConnectionService.getExternalConnectionCount() > 0) {
                                warningIconLabel.setIcon(INFO_ICON);
                            }
                        }
                    }

                    private void setQrCodeVisible(boolean visible) {
                        qrCodeComponent.setVisible(visible);
                    }
                });

        if (remoteConnectionsAllowed) {
            GridBagConstraints gc6 = new GridBagConstraints();
            gc6.gridx = 0;
            gc6.gridy = 3;
            gc6.gridwidth = 3;
            gc6.anchor = GridBagConstraints.LINE_START;
            gc6.insets = new Insets(6, 6, 3, 3);
            popUpPanel.add(connectionCount, gc6);
        }

        openBrowserPopup.showUnderneathOf(component);
        openBrowserPopup.pack(true, true);
        openBrowserPopup.moveToFitScreen();
    }

    private ExternalConnectionService getExternalConnectionService() {
        return (ExternalConnectionService) ServiceFactory
                .getService(getServiceFactoryId(), ExternalConnectionService.class);
    }

    /**
     * Remote mode gives the external URL for this context path, local mode the internal one.
     */
    private String getExternalServerUrl() {
        IntellijApplicationServer server = getIntellijApplicationServer();
        if (getExternalConnectionService().isRemoteConnectionsAllowed()) {
            return server.getExternalServerUrl(currentContextPath);
        } else {
            return server.getInternalServerUrl(currentContextPath);
        }
    }

    /**
     * Keeps the server's external URL flag in step with the service's remote setting on every mode
     * change.
     */
    private void addExternalConnectionModeChangeListener() {
        getExternalConnectionService().addExternalConnectionModeChangeListener(
                new ExternalConnectionModeChangeListener() {
                    @Override
                    public void onConnectionModeChanged() {
                        IntellijApplicationServer server = getIntellijApplicationServer();
                        server.setExternalUrlEnabled(getExternalConnectionService().isRemoteConnectionsAllowed());
                    }
                });
    }

    @SuppressFBWarnings(value = {"NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE"}, justification = "hasComponent check deals with null component")
    private IntellijApplicationServer getIntellijApplicationServer() {
        // A missing server component is a setup error and fails fast.
        if (!project.hasComponent(IntellijApplicationServer.class)) {
            throw new IllegalStateException("Server component not available");
        }
        return project.getComponent(IntellijApplicationServer.class);
    }

    /**
     * Evaluation, expired and invalid states each get their own message; any other state shows the
     * valid message.
     */
    private void updateLicenseStatusBar(LicenseState state) {
        switch (state) {
            case EVALUATION:
                licenseStatusBar.showEvaluationLicenseMessage();
                break;
            case EXPIRED:
                licenseStatusBar.showExpiredLicenseMessage();
                break;
            case INVALID:
                licenseStatusBar.showInvalidLicenseMessage();
                break;
            default:
                licenseStatusBar.showValidLicenseMessage();
                break;
        }
    }

    /**
     * Rebuilds the source editor only when the saving permission flips relative to
     * savedLicenseState, then shows the source card again if it is active so the new component
     * appears.
     */
    private void updateTextEditor(LicenseState newLicenseState) {
        if (savedLicenseState.isSavingAllowed() != newLicenseState.isSavingAllowed()) {
            // Enforce license by replacing text editor component when license status changes
            editorPanel.remove(sourceEditor.getComponent());
            DesignTextEditorProvider.getInstance().disposeEditor(sourceEditor);
            sourceEditor = DesignTextEditorProvider.getInstance().createEditor(
                    project, file, newLicenseState.isSavingAllowed());
            editorPanel.add(sourceEditor.getComponent(), SRC_TAB);
            if (designMode == DesignMode.SOURCE) {
                activateSourceMode();
            }
        }
    }

    /**
     * savedLicenseState is assigned last because updateTextEditor compares the new state against
     * the previous one.
     */
    private void updateLicenseState(LicenseState state) {
        // Regenerate the companion file once saving is allowed
        if (state.isSavingAllowed()) {
            replaceCompanionFileLater();
        }
        updateTextEditor(state);
        updateLicenseStatusBar(state);
        savedLicenseState = state;
    }

    /**
     * Saves the document with the listener detached, then reparses the file; a valid source
     * refreshes the model or creates it the first time, and an invalid one clears any selection in
     * an existing model.
     */
    private void saveChangedDocumentAndRefreshModel() {
        if (savedLicenseState.isSavingAllowed() && file.isWritable()) {
            ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                    removeDocumentListener();
                    saveDocument(getDocument());
                    addDocumentListener();
                }
            });
        }

        VaadinDesignModelSource source = getValidDesignSource();
        if (source != null) {
            if (isModelLoaded()) {
                refreshModelFromHtml();
            } else {
                setModel(source);
            }
        } else if (isModelLoaded() && getSelection() != null) {
            clearSelection();
        }
    }

    /**
     * Run from the timer thread; the work moves to the event thread and is dropped if the editor
     * is disposed.
     */
    private void saveChangedDocumentAndRefreshModelLater() {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                saveChangedDocumentAndRefreshModel();
            }
        }, ifThisEditorDisposed());
    }

    private Condition ifThisEditorDisposed() {
        return new Condition() {
            @Override
            public boolean value(Object o) {
                return Disposer.isDisposed(VaadinDesignWebEditor.this);
            }
        };
    }

    private SelectionService.Selection getSelection() {
        return getSelectionService().getSelection();
    }

    private void clearSelection() {
        getSelectionService().setSelection(null, WEB_EDITOR_ID);
    }

    private SelectionService getSelectionService() {
        return ServiceFactory.getService(getServiceFactoryId(), SelectionService.class);
    }

    private boolean isModelLoaded() {
        return getDesignModel() != null;
    }

    /**
     * Synchronous publishers on the project bus notify subscribers of DESIGN_EDITOR before
     * returning.
     */
    private void publishModelSet() {
        DesignEditorListener publisher =
                project.getMessageBus().syncPublisher(DesignEditorListener.DESIGN_EDITOR);
        publisher.modelSet(file);
    }

    private void publishSourceInvalid() {
        DesignEditorListener publisher =
                project.getMessageBus().syncPublisher(DesignEditorListener.DESIGN_EDITOR);
        publisher.sourceInvalid(file);
    }

    private void publishSourceValid() {
        DesignEditorListener publisher =
                project.getMessageBus().syncPublisher(DesignEditorListener.DESIGN_EDITOR);
        publisher.sourceValid(file);
    }


    /**
     * While the server runs and the design URL has not loaded yet, this starts a load behind the
     * loading card; otherwise the design card is shown at once, and a later server start reloads
     * it.
     */
    private void activateDesignMode() {
        designMode = DesignMode.DESIGN;
        CardLayout layout = (CardLayout) editorPanel.getLayout();
        if (isServerRunning() && !browserLoadListener.isUrlLoaded()) {
            reloadDesignInBrowser();
        } else {
            layout.show(editorPanel, DESIGN_TAB);
        }
    }

    /**
     * Same pattern as design mode, but with the preview browser's load state and card.
     */
    private void activatePreviewMode() {
        designMode = DesignMode.PREVIEW;
        CardLayout layout = (CardLayout) editorPanel.getLayout();
        if (isServerRunning() && !previewBrowserLoadListener.isUrlLoaded()) {
            reloadDesignInBrowser();
        } else {
            layout.show(editorPanel, PREVIEW_TAB);
        }
    }

    private void activateSourceMode() {
        designMode = DesignMode.SOURCE;
        CardLayout layout = (CardLayout) editorPanel.getLayout();
        layout.show(editorPanel, SRC_TAB);
    }

    /**
     * Adds a listener only when none is attached, so repeated calls keep one listener.
     */
    private void addDocumentListener() {
        if (htmlChangeListener == null) {
            htmlChangeListener = new HtmlChangeListener();
            getDocument().addDocumentListener(htmlChangeListener);
        }
    }

    private void removeDocumentListener() {
        if (htmlChangeListener != null) {
            getDocument().removeDocumentListener(htmlChangeListener);
            htmlChangeListener = null;
        }
    }

    /**
     * Wraps the browser component so IDE data requests on it are answered by the given provider.
     */
    private static class DataProviderComponent extends JPanel implements DataProvider {
        private final DataProvider dataProvider;

        DataProviderComponent(Component component, DataProvider dataProvider) {
            super(new BorderLayout());
            add(component, BorderLayout.CENTER);
            this.dataProvider = dataProvider;
        }

        @Override
        @Nullable
        public Object getData(@NonNls String dataId) {
            return dataProvider.getData(dataId);
        }
    }

    /**
     * Host changes and server starts both reload the browser on the event thread, only in design
     * or preview mode and only with a model.
     */
    private class DesignServerListener implements ServerListener {

        @Override
        public void hostChanged() {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    reloadDesign();
                }
            });
        }

        @Override
        public void serverStarted() {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    reloadDesign();
                }
            });
        }

        private void reloadDesign() {
            if (designMode == DesignMode.DESIGN || designMode == DesignMode.PREVIEW) {
                reloadDesignInBrowser();
            }
        }
    }

    /**
     * Applies license results on the event thread; the extra regeneration request is still gated
     * by the license check inside replaceCompanionFileLater.
     */
    private class LicenseChangeHandler implements LicenseValidationListener {
        @Override
        public void licenseValidated(Object jobId, final LicenseState state) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateLicenseState(state);
                    replaceCompanionFileLater();
                }
            });
        }
    }

    /**
     * Ties a model operation to the document's undo history, so IDE undo and redo on the document
     * invoke the model's Undo and Redo; failures are logged, not rethrown.
     */
    private class UndoableModelAction extends BasicUndoableAction {

        private final DesignModelOperation modelOperation;
        private final DesignModel model;

        public UndoableModelAction(final DesignModelOperation op, final DesignModel model) {
            super(getDocument());
            this.modelOperation = op;
            this.model = model;
        }

        @Override
        public void undo() throws UnexpectedUndoException {
            try {
                model.invoke(new Undo(modelOperation));
            } catch (DesignInvalidChangeException e) {
                LOGGER.error("Error while undoing operation", e);
            }
        }

        @Override
        public void redo() throws UnexpectedUndoException {
            try {
                model.invoke(new Redo(modelOperation));
            } catch (DesignInvalidChangeException e) {
                LOGGER.error("Error while redoing operation", e);
            }
        }
    }

    /**
     * Undo and Redo operations are not registered again, so replaying history does not add new
     * entries; any other operation is recorded on the event thread inside a command named after
     * its class and bound to the document.
     */
    private class ModelOperationListener implements DesignModelOperationListener {

        private void registerUndoableModelOperation(final DesignModelOperation op, final DesignModel model) {
            CommandProcessor.getInstance().executeCommand(project, new Runnable() {
                @Override
                public void run() {
                    UndoManager.getInstance(project).undoableActionPerformed(new UndoableModelAction(op, model));
                }
            }, op.getClass().getSimpleName(), null, getDocument());
        }

        @Override
        public void onOperationInvoked(DesignModelOperationEvent operationEvent) {
            final DesignModelOperation op = operationEvent.getOperation();
            final DesignModel model = operationEvent.getModel();
            if (!(op instanceof Undo) && !(op instanceof Redo)) {
                invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        registerUndoableModelOperation(op, model);
                    }
                });
            }
        }
    }

    private class ModelChangeListener implements DesignModelChangeListener {
        @Override
        public void onModelChanged(DesignModelEvent event) {
            saveChangedDesignLater();
        }
    }


    /**
     * A null theme name does not trigger a save.
     */
    private class MyThemeChangeListener implements com.vaadin.designer.services.theme.ThemeChangeListener {
        @Override
        public void themeChanged(String themeName) {
            if (themeName != null) {
                saveChangedDesignLater();
            }
        }
    }

    /**
     * Debounces user edits: each change not made by the model cancels the pending timer and starts
     * a new one, so a burst of typing refreshes the model once, two seconds after the last change;
     * e.g. edits at 0 and 1.5 seconds refresh at 3.5.
     */
    private class HtmlChangeListener extends DocumentAdapter {
        private static final int SAVE_DELAY = 2 * 1000;
        /**
         * Volatile because the timer thread clears it while the event thread reads it; non-null
         * means a refresh is pending.
         */
        private volatile Timer modelRefreshTimer = null;

        public boolean isDocumentChanged() {
            return modelRefreshTimer != null;
        }

        public void cancelTimer() {
            if (modelRefreshTimer != null) {
                modelRefreshTimer.cancel();
                modelRefreshTimer = null;
            }
        }

        @Override
        public void documentChanged(DocumentEvent e) {
            final Boolean isModelOrigin = e.getDocument().getUserData(MODEL_ORIGINATED_DOCUMENT_CHANGE);
            if (BooleanUtils.isNotTrue(isModelOrigin)) {
                cancelTimer();
                modelRefreshTimer = new Timer("modelRefreshTimer");
                modelRefreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared before the refresh is queued so isDocumentChanged reports false
                        // once the work is handed off.
                        modelRefreshTimer = null;
                        saveChangedDocumentAndRefreshModelLater();
                    }
                }, SAVE_DELAY);
            }
        }
    }

    /**
     * urlLoaded becomes true on the first successful load and never resets, so the activate
     * methods reload only until a page has loaded once.
     */
    private class BrowserLoadListener implements EmbeddedBrowserLoadListener {
        private final DesignMode initialMode;
        private volatile boolean urlLoaded = false;

        public BrowserLoadListener(DesignMode initialMode) {
            this.initialMode = initialMode;
        }

        public boolean isUrlLoaded() {
            return urlLoaded;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLoad() {
            // On the event thread the card switches only if the user is still in this listener's
            // mode; re-entering the mode now sees the loaded URL and shows the card.
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    urlLoaded = true;
                    if (initialMode == getDesignMode()) {
                        activateDesignMode(initialMode);
                    }
                }
            });
        }

        /**
         * A failed load is only logged, so the loading card stays visible.
         */
        @Override
        public void onFail(FailLoadingEvent e) {
            String message = "Browser failed to load url: " + e;
            LOGGER.warn(message);
        }
    }

    /**
     * Width or height changes refresh the paper toolbar on the event thread so the size action
     * shows the matching preset.
     */
    private class PaperSizeListener implements EditorPropertyListener {
        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            if (event.getProperty() == EditorProperty.PAPER_HEIGHT
                    || event.getProperty() == EditorProperty.PAPER_WIDTH) {
                invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        paperAndThemeToolbar.updateActionsImmediately();
                    }
                });
            }
        }
    }
}
