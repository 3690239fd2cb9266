/*
 * Runs a two-page Eclipse editor for .html design files: a visual "Design" page and an "HTML" text
 * page, with the tab strip collapsed to zero height. Each editor is tied to an EditorController
 * that the application server holds under a context path hashed from the file's project-relative
 * path. Two static maps let every editor open on the same file share one controller; it is added
 * to the server when the first editor registers and removed when the last one leaves. Workspace
 * change events are gathered by a delta visitor and handled later on the UI thread, so the editor
 * follows renames and moves, closes on deletion and drops the cached theme when SCSS changes.
 * Name-related model changes and successful license checks regenerate a companion Java class
 * through JavaFileUpdater, which also renames or moves that class when the design file moves; init
 * must register the controller before anything calls getController, which throws otherwise.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.java.ComponentJavaModel;
import com.vaadin.designer.eclipse.licensing.LicenseCheckedListener;
import com.vaadin.designer.eclipse.licensing.LicenseChecker;
import com.vaadin.designer.eclipse.licensing.LicenseSetter;
import com.vaadin.designer.eclipse.licensing.dialog.AbstractLicenseDialog;
import com.vaadin.designer.eclipse.licensing.dialog.LicenseExpiredDialog;
import com.vaadin.designer.eclipse.licensing.dialog.TrialLicenseDialog;
import com.vaadin.designer.eclipse.licensing.dialog.UnlicensedDialog;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.eclipse.util.BrowserUtil;
import com.vaadin.designer.eclipse.util.Refactor;
import com.vaadin.designer.eclipse.util.SourceFolderUtils;
import com.vaadin.designer.eclipse.util.VaadinVersion;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.palette.ComponentPalette;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentHierarchyChange;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.DefaultEditorModelAdapter;
import com.vaadin.designer.model.DesignConverterUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorProperties;
import com.vaadin.designer.model.EditorPropertyEvent;
import com.vaadin.designer.model.EditorPropertyListener;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.designer.model.VersionInformationProvider;
import com.vaadin.tools.CvalChecker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.MoveDescriptor;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorExtension;
import org.eclipse.ui.texteditor.ITextEditorExtension2;
import org.eclipse.ui.texteditor.ITextEditorExtension3;

/**
 * Multi-page editor that also listens to workspace resource changes and forwards the text-editor
 * extension calls to its HTML page; the modifiable, read-only and validate answers allow editing
 * only while the HTML page is the active page.
 */
@SuppressWarnings("restriction")
public class VaadinEditor extends MultiPageEditorPart implements IResourceChangeListener,
        ITextEditorExtension, ITextEditorExtension2, ITextEditorExtension3 {

    public static final String VAADIN_EDITOR_ID = "com.vaadin.designer.eclipse.editors.VaadinEditor";
    /**
     * For each shared controller, the editors using it, in the order they registered; an entry
     * exists only while at least one editor uses the controller, and creating or dropping the
     * entry is when the controller is added to or removed from the server.
     */
    private static final Map<EditorController, Set<VaadinEditor>> controllers = new HashMap<EditorController, Set<VaadinEditor>>();
    /**
     * Reverse lookup from editor to its controller, which ensureControllerRemoved uses to find
     * what to detach; an editor with no entry here is treated as already removed.
     */
    private static final Map<VaadinEditor, EditorController> editors = new HashMap<VaadinEditor, EditorController>();

    /**
     * Page names double as the page tab text and as the keys createPage dispatches on.
     */
    private static final String HTML_EDITOR = "HTML";
    private static final Logger LOGGER = Logger
            .getLogger(VaadinEditor.class.getCanonicalName());
    private static final String VISUAL_EDITOR = "Design";
    /**
     * Session-property key on the companion Java file recording that the "won't overwrite" warning
     * was shown, so the warning appears once until a successful overwrite clears it.
     */
    private static final String WARNING_SHOWN = "warningShown";

    private static final QualifiedName WARNING_WAS_SHOWN = new QualifiedName(
            "com.vaadin.designer", WARNING_SHOWN);

    private DesignHtmlEditor htmlEditor;

    /**
     * Registers itself with the LicenseChecker when constructed; dispose unregisters it.
     */
    private final LicenseHandler licenseHandler = new LicenseHandler();

    /**
     * Assigned only when this editor's registration creates the controller's entry in the
     * controllers map; an editor that joins an existing controller leaves this field as it was.
     */
    private Model2JavaHandler modelHandler;
    /**
     * Order matters: pages are added in this order, so "Design" becomes page 0 and "HTML" page 1,
     * and getHtmlEditorIndex relies on that position.
     */
    private final List<String> pageNames = new LinkedList<String>();

    // keeping a reference on the part handler to prevent it from being
    // garbage collected
    private final PartHandler partHandler = new PartHandler(this);

    /**
     * Added to the page-change listeners in createPages, removed and nulled in dispose.
     */
    private IPageChangedListener templateEditorPageChangeListener = new TemplateEditorPageChangeHandler();

    private VaadinEditorPart visualEditor;

    /**
     * The workspace listener is added here and removed in dispose, so every constructed editor
     * must be disposed to stop receiving events.
     */
    public VaadinEditor() {
        pageNames.add(VISUAL_EDITOR);
        pageNames.add(HTML_EDITOR);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * Returns the hex digest from generateContextPath, or null when hashing fails; the failure is
     * reported as a background error against the file's project.
     */
    public static String getContextPath(FileEditorInput editorInput) {
        String path = null;
        try {
            path = generateContextPath(editorInput);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            VisualDesignerPluginUtil.handleBackgroundException(
                    getProject(editorInput), IStatus.ERROR,
                    "Failed to remove controller", e);
        }
        return path;
    }

    /**
     * Looks up the controller the server holds under this input's context path; it throws
     * IllegalStateException when none is held, so callers must run after init registered it and
     * before the last editor for the file removed it.
     */
    public static EditorController getController(FileEditorInput editorInput) {
        EditorController controller = getServer(editorInput).getController(
                getContextPath(editorInput));
        if (controller == null) {
            throw new IllegalStateException("Controller for input "
                    + editorInput + " has not been registred.");
        }
        return controller;
    }

    public static IProject getProject(FileEditorInput editorInput) {
        return editorInput.getFile().getProject();
    }

    /**
     * Get the application server for the given editor input.
     *
     * @param editorInput
     *            the editor input to find the server for
     * @return the server adapted from the given editor input
     */
    public static EditorApplicationServer getServer(
            final FileEditorInput editorInput) {
        return AdapterUtils.getAdapter(editorInput,
                EditorApplicationServer.class);
    }

    /**
     * Builds a fresh controller named after the project and wires version information, component
     * info and, if available, a logging handler; it then reads the file, applies properties and
     * parses the component tree. A read or parse failure still yields a controller, with a null
     * root. The editor argument is not read.
     */
    private static EditorController createController(VaadinEditor editor,
            FileEditorInput editorInput) {
        IProject project = VaadinEditor.getProject(editorInput);
        EditorController controller = new EditorController(project.getName());
        controller.setVersionInformationProvider(new DesignerVersionInformationProvider(project));
        LOGGER.log(Level.INFO, "Created controller for context path "
                + getContextPath(editorInput));
        controller
                .setComponentInfoService(AdapterUtils.getComponentInfoService(
                        project));
        // Only when the project adapts to a java.util.logging Handler is that handler passed to
        // the controller.
        Object handler = project.getAdapter(Handler.class);
        if (handler instanceof Handler) {
            controller.setLoggerHandler((Handler) handler);
        }
        try {
            // Contents are decoded as UTF-8 whatever charset the workspace records for the file.
            String html = IOUtils.toString(editorInput.getFile().getContents(),
                    StandardCharsets.UTF_8);
            EditorProperties properties = DesignConverterUtil
                    .parseProperties(html);
            final IFile editorFile = editorInput.getFile();
            // Apply window/scroll properties
            setExternalProperties(properties, editorFile);
            // Ensure that window/scroll properties are updated when changed
            properties.addEditorPropertyListener(new EditorPropertyListener() {
                @Override
                public void onEditorPropertyChange(EditorPropertyEvent event) {
                    // Only the four paper geometry values are kept as workspace persistent
                    // properties, keyed by the enum name under "com.vaadin.designer";
                    // setExternalProperties reads them back under the same keys when the next
                    // controller is created.
                    switch (event.property) {
                    case PAPER_HEIGHT:
                    case PAPER_SCROLL_LEFT:
                    case PAPER_SCROLL_TOP:
                    case PAPER_WIDTH:
                        try {
                            editorFile.setPersistentProperty(
                                    new QualifiedName("com.vaadin.designer",
                                            event.property.name()),
                                    event.newValue.toString());
                        } catch (CoreException e) {
                            LOGGER.log(Level.WARNING,
									"Unable to set permanent property", e);
                        }
                    default:
                        break;

                    }
                }
            });
            // Properties are set on the controller before the HTML is parsed into the root model,
            // and the parser receives that same controller.
            controller.setProperties(properties);
            ComponentModel rootModel = DesignConverterUtil.parseHtml(html,
                    controller);
            controller.setRoot(rootModel);
        } catch (IOException | CoreException e) {
            LOGGER.log(Level.WARNING, "Input file corrupted.", e);
            controller.setRoot(null);
        }
        return controller;
    }

    /**
     * Applies properties that are not saved in the edited file.
     */
    private static void setExternalProperties(
            EditorProperties editorProperties, IFile designFile)
            throws CoreException {
        String paperHeight = designFile.getPersistentProperty(new QualifiedName(
                "com.vaadin.designer",
                EditorProperties.EditorProperty.PAPER_HEIGHT.name()));
        if (StringUtils.isNotBlank(paperHeight)) {
            editorProperties.setPaperHeight(Integer.parseInt(paperHeight));
        }
        String paperWidth = designFile.getPersistentProperty(new QualifiedName(
                "com.vaadin.designer",
                EditorProperties.EditorProperty.PAPER_WIDTH.name()));
        if (StringUtils.isNotBlank(paperWidth)) {
            editorProperties.setPaperWidth(Integer.parseInt(paperWidth));
        }
        String paperScrollTop = designFile
                .getPersistentProperty(new QualifiedName(
                        "com.vaadin.designer",
                        EditorProperties.EditorProperty.PAPER_SCROLL_TOP
                                .name()));
        if (StringUtils.isNotBlank(paperScrollTop)) {
            editorProperties.setPaperScrollTop(Integer.parseInt(paperScrollTop));
        }
        String paperScrollLeft = designFile
                .getPersistentProperty(new QualifiedName(
                        "com.vaadin.designer",
                        EditorProperties.EditorProperty.PAPER_SCROLL_LEFT
                                .name()));
        if (StringUtils.isNotBlank(paperScrollLeft)) {
            editorProperties
                    .setPaperScrollLeft(Integer.parseInt(paperScrollLeft));
        }
    }

    /**
     * The first registration of a controller creates its editor set, publishes the controller on
     * the server under this editor's context path and attaches a handler that writes the companion
     * Java file; later editors only join the set.
     */
    private static void ensureControllerRegistered(EditorController controller,
            VaadinEditor editor) {
        Set<VaadinEditor> list = VaadinEditor.controllers.get(controller);
        if (list == null) {
            list = new LinkedHashSet<VaadinEditor>();
            VaadinEditor.controllers.put(controller, list);
            editor.getServer().addController(controller,
                    editor.getContextPath());
            editor.modelHandler = new Model2JavaHandler(
                    new JavaFileUpdater(editor.getEditorInput(), controller));
            controller.addEditorModelListener(editor.modelHandler);
        }
        // LinkedHashSet.add returns false for an editor already present, so registering the same
        // editor twice leaves the editors map untouched.
        if (list.add(editor)) {
            VaadinEditor.editors.put(editor, controller);
        }
    }

    /**
     * Detaches this editor's model handler and drops the editor from both maps; when it was the
     * last user of the controller, the controller's entry is dropped and, if the project still
     * exists, the server stops serving it. Calling this again for an editor with no entry does
     * nothing.
     */
    private static void ensureControllerRemoved(VaadinEditor editor) {
        EditorController controller = VaadinEditor.editors.get(editor);
        if (controller != null) {
            controller.removeEditorModelListener(editor.modelHandler);
            Set<VaadinEditor> list = VaadinEditor.controllers.get(controller);
            if (list != null) {
                VaadinEditor.editors.remove(editor);
                list.remove(editor);
                if (list.isEmpty()) {
                    VaadinEditor.controllers.remove(controller);
                    if (editor.getProject().exists()) {
                        EditorApplicationServer server = editor.getServer();
                        server.removeController(editor.getContextPath());
                    }
                }
            }
        }
    }

    private static String generateContextPath(FileEditorInput editorInput)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // Only the project-relative path is hashed, so renaming or moving the file changes the
        // context path; that is why setInputResource unregisters and re-registers the controller.
        IPath xmlFilePath = editorInput.getFile().getProjectRelativePath();
        // Hash the project relative path to get an ASCII context path
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // toPortableString uses '/' separators on every platform, so the same file gives the same
        // hash on every OS.
        byte[] hash = digest.digest(xmlFilePath.toPortableString().getBytes(
                StandardCharsets.UTF_8));

        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0..255 before formatting, so byte -1
            // becomes 255 and prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }

        // The whole digest is kept, so the context path is always 32 lowercase hex digits. For
        // example, a digest beginning 0x3f 0x0a gives a path beginning "3f0a".
        return sb.toString();
    }

    public void addRulerContextMenuListener(IMenuListener listener) {
        getHtmlEditor().addRulerContextMenuListener(listener);
    }

    public void checkLicense() {
        checkLicense(Collections.<String>emptyList());
    }

    /**
     * Sends the caller's entries first, then "Embedded browser: ..." and "Project Vaadin version:
     * ..." lines; with no caller entries and no detectable library, the list holds just those two
     * lines, the second ending in "unknown". Results reach LicenseHandler, which is registered as
     * a listener on the same checker.
     */
    public void checkLicense(List<String> licenseCheckMetadata) {
        // Copies into a new list because the no-argument overload passes Collections.emptyList(),
        // which cannot be added to.
        List<String> allLicenseCheckMetadata = new LinkedList<String>();
        allLicenseCheckMetadata.addAll(licenseCheckMetadata);
        StringBuilder browserMetadata = new StringBuilder(
                "Embedded browser: ");
        browserMetadata.append(BrowserUtil.getBrowserDescription());
        allLicenseCheckMetadata.add(browserMetadata.toString());
        StringBuilder projectVaadinVersionMetadata = new StringBuilder(
                "Project Vaadin version: ");
        // A project without a detectable Vaadin library is logged at INFO level and reported as
        // "unknown" instead of failing the check.
        VaadinVersion vaadinVersion = null;
        try {
            vaadinVersion = VisualDesignerPluginUtil.getVaadinLibraryVersion(getProject());
        } catch (CoreException e) {
            LOGGER.log(Level.INFO, "No Vaadin library version found for project",
                    e);
        }
        projectVaadinVersionMetadata.append(vaadinVersion != null ? vaadinVersion.toString() : "unknown");
        allLicenseCheckMetadata.add(projectVaadinVersionMetadata.toString());

        LicenseChecker.getInstance().checkLicense(allLicenseCheckMetadata);
    }

    @Override
    public void dispose() {
        // Listeners registered in the constructor, init and createPages are removed before
        // super.dispose tears the pages down; the page fields are cleared afterwards. Controller
        // cleanup is not done here but in PartHandler.editorClosed.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        removePageChangedListener(templateEditorPageChangeListener);
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .removePartListener(partHandler);
        this.licenseHandler.dispose();
        super.dispose();
        this.visualEditor = null;
        this.htmlEditor = null;
        this.templateEditorPageChangeListener = null;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // When the license does not allow saving, an error dialog is shown and neither the HTML
        // nor the companion Java file is written.
        if (!LicenseChecker.getInstance().isSavingAllowed()) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_unlicensed_cannot_save, null, getSite()
                            .getShell());
            return;
        }
        try {
            // The HTML page is saved first, then any open editor on the companion Java file; an
            // exception from either is shown in a dialog instead of propagating.
            getHtmlEditor().doSave(monitor);
            saveJavaFileIfOpened(monitor);
        } catch (Exception ex) {
            displayExceptionMessage(ex,
                    "Failed to update model from visual editor");
        }
    }

    @Override
    public void doSaveAs() {
        if (!LicenseChecker.getInstance().isSavingAllowed()) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_unlicensed_cannot_save, null, getSite()
                            .getShell());
            return;
        }
        try {
            // The HTML page's save-as decides the new input; the page label and this editor's
            // input are then switched to it.
            getHtmlEditor().doSaveAs();
            setPageText(getHtmlEditorIndex(), getHtmlEditor().getTitle());
            setInput(getHtmlEditor().getEditorInput());
        } catch (Exception ex) {
            displayExceptionMessage(ex,
                    "Failed to update model from visual editor");
        }
    }

    @Override
    public FileEditorInput getEditorInput() {
        return (FileEditorInput) super.getEditorInput();
    }

    public DesignHtmlEditor getHtmlEditor() {
        return this.htmlEditor;
    }

    @Override
    public InsertMode getInsertMode() {
        return getHtmlEditor().getInsertMode();
    }

    /**
     * Returns the Java class name for the design file
     *
     * @return the full class name or null if the companion java file does not
     *         exist
     * @throws CoreException
     *             in case class name could not be detected
     */
    public String getJavaClassName() throws CoreException {
        // Builds a JavaFileInfo that creates missing packages and an empty companion unit, so
        // calling this can create files; returns null when no Java project, source root or
        // permission to create exists.
        JavaFileInfo javaFileInfo = new JavaFileInfo(this.getEditorInput(),
                this.getController());
        return javaFileInfo.isJavaFileAvailable()
                ? javaFileInfo.getFullClassName() : null;
    }

    /**
     * Returns the editor properties read from the edited template file.
     *
     * @return the parsed properties from the Html editor text content
     */
    public EditorProperties getPropertiesFromFile() {
        // Parses the current document text, so unsaved edits in the HTML page are included.
        return DesignConverterUtil.parseProperties(getEditorText());
    }

    public EditorApplicationServer getServer() {
        return VaadinEditor.getServer(getEditorInput());
    }

    public VaadinEditorPart getVisualEditor() {
        return this.visualEditor;
    }

    /**
     * Markers are shown on the HTML page, so the editor switches to it before positioning.
     */
    public void gotoMarker(IMarker marker) {
        int pageIndex = getHtmlEditorIndex();
        setActivePage(pageIndex);
        IDE.gotoMarker(getEditor(pageIndex), marker);
    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput)
            throws PartInitException {
        // The check is for IFileEditorInput, while the rest of the class casts the input to
        // FileEditorInput.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }

        // FilenameUtils.isExtension compares case-sensitively, so "Main.HTML" is rejected while
        // "Main.html" is accepted.
        if (!FilenameUtils.isExtension(editorInput.getName(), "html")) {
            throw new PartInitException(Messages.Editor_wrong_file_extension);
        }

        super.init(site, editorInput);
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .addPartListener(this.partHandler);
        FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
        EditorApplicationServer server = getServer(fileEditorInput);
        String contextPath = getContextPath(fileEditorInput);
        // A second editor on the same file finds the controller already held by the server under
        // the same context path and shares it instead of parsing the file again.
        EditorController controller = server.getController(contextPath);
        if (controller == null) {
            controller = createController(this, fileEditorInput);
        }
        ensureControllerRegistered(controller, this);
    }

    @Override
    public boolean isChangeInformationShowing() {
        return getHtmlEditor().isChangeInformationShowing();
    }

    @Override
    public boolean isDirty() {
        // Pages are null before createPages and after dispose, so each is checked before it is
        // asked; any one dirty part makes the whole editor dirty.
        boolean dirty = super.isDirty();
        if (getHtmlEditor() != null) {
            dirty |= getHtmlEditor().isDirty();
        }
        if (getVisualEditor() != null) {
            dirty |= getVisualEditor().isDirty();
        }
        return dirty;
    }

    @Override
    public boolean isEditorInputModifiable() {
        // The visual page reports the input as not modifiable even when the HTML page's input is
        // writable.
        if (getHtmlEditor().isEditorInputModifiable() && isTextEditorActive()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditorInputReadOnly() {
        // Mirrors isEditorInputModifiable: read-only unless the HTML page is active and its own
        // input is writable.
        if (!getHtmlEditor().isEditorInputReadOnly() && isTextEditorActive()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    public void removeRulerContextMenuListener(IMenuListener listener) {
        getHtmlEditor().removeRulerContextMenuListener(listener);
    }

    @Override
    public void resourceChanged(final IResourceChangeEvent event) {
        // The workspace delivers POST_CHANGE, PRE_CLOSE and PRE_DELETE to a listener added without
        // a mask, so the default branch is not expected. The delta is walked on the notifying
        // thread, but the work that changes input or closes editors is queued on the UI thread;
        // every event gets its own DeltaPrinter. Deletion is handled from POST_CHANGE through the
        // removed resources, so PRE_DELETE is ignored.
        switch (event.getType()) {
        case IResourceChangeEvent.POST_CHANGE:
            try {
                final DeltaPrinter deltaPrinter = new DeltaPrinter();
                event.getDelta().accept(deltaPrinter);
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        deltaPrinter.processResources();
                    }
                });
            } catch (CoreException e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }
            break;
        case IResourceChangeEvent.PRE_CLOSE:
            if (event.getResource().equals(getProject())) {
                // Closing this editor's project closes the editor with save requested, so pending
                // changes are saved first.
                getSite().getPage().closeEditor(VaadinEditor.this, true);
            }
            break;
        case IResourceChangeEvent.PRE_DELETE:
            break;
        default:
            LOGGER.severe("Did not handle case " + event.getType());
            break;
        }
    }

    /**
     * Saves every already-instantiated editor, in any window or page, whose file is the companion
     * Java file. JavaFileInfo is built with creation enabled, so the companion may be created
     * here; when it cannot be resolved the file is null and nothing matches.
     */
    public void saveJavaFileIfOpened(IProgressMonitor monitor) {
        try {
            JavaFileInfo info = new JavaFileInfo(getEditorInput(),
                    getController());
            IFile javaResourceFile = info.getJavaResourceFile();

            // `IEditorReference` is used to avoid opening editor when
            // it is not yet opened
            List<IEditorReference> editors = new ArrayList<>();
            for (IWorkbenchWindow window : PlatformUI.getWorkbench()
                    .getWorkbenchWindows()) {
                for (IWorkbenchPage page : window.getPages()) {
                    for (IEditorReference editorReference : page
                            .getEditorReferences()) {
                        editors.add(editorReference);
                    }
                }
            }

            for (IEditorReference er : editors) {
                // getEditor(false) returns null for editors not yet restored, so they are skipped
                // instead of being instantiated.
                IEditorPart editor = er.getEditor(false);
                if (editor != null) {
                    IEditorInput input = editor.getEditorInput();
                    if (input instanceof IFileEditorInput) {
                        IFileEditorInput fileInput = (IFileEditorInput) input;
                        if (fileInput.getFile().equals(javaResourceFile)) {
                            editor.doSave(monitor);
                        }
                    }
                }
            }
        } catch (CoreException e) {
            LOGGER.log(Level.SEVERE, "Java companion file error.", e);
        }
    }

    @Override
    public void setInsertMode(InsertMode mode) {
        getHtmlEditor().setInsertMode(mode);
    }

    @Override
    public void setStatusField(IStatusField field, String category) {
        getHtmlEditor().setStatusField(field, category);
    }

    @Override
    public void showChangeInformation(boolean show) {
        getHtmlEditor().showChangeInformation(show);
    }

    @Override
    public boolean validateEditorInputState() {
        // Input-state validation passes only while the HTML page is active.
        if (getHtmlEditor().validateEditorInputState() && isTextEditorActive()) {
            return true;
        }
        return false;
    }

    @Override
    protected void createPages() {
        // The part name is taken from the file name; pages are added in pageNames order, and a
        // page whose creation fails is reported and not added.
        setPartName(getEditorInput().getName());

        for (String pageId : this.pageNames) {
            try {
                int index = addPage(createPage(pageId), getEditorInput());
                setPageText(index, pageId);
            } catch (PartInitException e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }
        }
        // Undo and redo are bound at the editor site to the HTML page's actions, after that page
        // exists.
        setTextEditorUndoRedo();
        addPageChangedListener(this.templateEditorPageChangeListener);
        // With the tab height at zero, pages change only by code such as gotoMarker or
        // setActivePage, not by clicking tabs.
        hideTabs();
    }

    IProject getProject() {
        return VaadinEditor.getProject(getEditorInput());
    }

    /**
     * Creates the page for an id and keeps it in the matching field; an unknown id yields null.
     */
    private IEditorPart createPage(String id) {
        if (VISUAL_EDITOR.equals(id)) {
            return this.visualEditor = new VaadinEditorPart(this);
        }
        if (HTML_EDITOR.equals(id)) {
            return this.htmlEditor = new DesignHtmlEditor(this);
        }
        return null;
    }

    private void displayExceptionMessage(Exception ex, String message) {
        VisualDesignerPluginUtil.displayExceptionMessage(ex, message,
                getSite().getShell());
    }

    private String getContextPath() {
        return getContextPath(getEditorInput());
    }

    private EditorController getController() {
        return getController(getEditorInput());
    }

    private String getEditorText() {
        return getHtmlEditor().getTextViewer().getDocument().get();
    }

    private int getHtmlEditorIndex() {
        // Derived from the position in pageNames, which matches the real page index only when
        // every page was added.
        return this.pageNames.indexOf(HTML_EDITOR);
    }

    private void hideTabs() {
        CTabFolder tabs = (CTabFolder) getContainer();
        tabs.setTabHeight(0);
    }

    private boolean isTextEditorActive() {
        if (getActiveEditor() == getHtmlEditor()) {
            return true;
        }
        return false;
    }

    /**
     * Called when the file has been renamed or moved in the workspace.
     */
    private void setInputResource(IResource resource) {
        FileEditorInput oldInput = this.getEditorInput();
        JavaFileUpdater oldJavaFileUpdater = new JavaFileUpdater(oldInput,
                this.getController(oldInput));
        EditorController controller = this.getController();
        // Unregister resources related to current file, we will register a new
        // controller for the new file
        VaadinEditor.ensureControllerRemoved(this);

        // Drops the project segment, so a resource at /proj/src/a/View.html is reopened as
        // src/a/View.html inside its own project.
        IPath path = resource.getFullPath().removeFirstSegments(1);

        FileEditorInput input = new FileEditorInput(resource.getProject()
                .getFile(path));
        setInput(input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());

        // Move / rename Java source
        try {
            // Built without creating the compilation unit, so the target file does not exist yet
            // when the old one is moved onto its name.
            JavaFileInfo newJavaFileInfo = new JavaFileInfo(input,
                    controller, false);
            oldJavaFileUpdater.moveFile(newJavaFileInfo);
        } catch (CoreException e) {
            LOGGER.log(Level.SEVERE, "New Java companion file error.", e);
        }

        // Set the same controller for the new file
        VaadinEditor.ensureControllerRegistered(controller, this);
        // The visual page is given the new input as well, since it does not follow the multi-page
        // editor's input by itself.
        this.visualEditor.setInput(input);
    }

    private void setTextEditorUndoRedo() {
        IActionBars actionBars = getEditorSite().getActionBars();
        IAction undoAction = getHtmlEditor()
                .getAction(ActionFactory.UNDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
                undoAction);
        IAction redoAction = getHtmlEditor()
                .getAction(ActionFactory.REDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
                redoAction);
        actionBars.updateActionBars();
    }

    /**
     * Visitor collecting added and removed resources and SCSS changes.
     */
    private class DeltaPrinter implements IResourceDeltaVisitor {
        private List<IResource> addedResources = new ArrayList<IResource>();
        private List<IResource> removedResources = new ArrayList<IResource>();

        private boolean resetTheme = false;

        public void processResources() {

            processFileAddRemove();
            processScssThemeChange();
        }

        @Override
        public boolean visit(IResourceDelta delta) {

            IResource res = delta.getResource();
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                this.addedResources.add(res);
                break;
            case IResourceDelta.REMOVED:
                this.removedResources.add(res);
                break;
            case IResourceDelta.CHANGED:
                if (res != null) {
                    String fileExtension = res.getFileExtension();
                    if (fileExtension != null
                            && "scss".equals(fileExtension.toLowerCase())) {
                        this.resetTheme = true;
                    }
                }
                break;
            default:
                // Phantom additions and removals are among the kinds that reach this branch and
                // are only logged.
                LOGGER.severe("Unhandled delta kind " + delta.getKind());
                break;
            }
            return true;
        }

        /**
         * Returns the first added resource with the same last path segment as the removed one, or
         * null; for example a removed /p/src/a/View.html matches an added /p/src/b/View.html.
         */
        private IResource getAddedResources(IResource removedResource) {
            for (IResource addedResource : this.addedResources) {
                // Here I compare the file name only, for not using the full
                // file path. The assumption is that the user may want to move a
                // design file to another directory in the project.
                if (removedResource.getFullPath().lastSegment()
                        .equals(addedResource.getFullPath().lastSegment())) {
                    return addedResource;
                }
            }
            return null;
        }

        /**
         * Compares full workspace paths with this editor's own file.
         */
        private boolean isCurrentEditorResource(IResource resource) {
            return resource.getFullPath()
                    .equals(getEditorInput().getStorage().getFullPath());
        }

        /**
         * With exactly one removal and one addition, the added resource is taken as the new
         * location whatever its name, which covers a plain rename. Otherwise each removed resource
         * that is this editor's file is either followed to an added file of the same name or, when
         * nothing was added at all, treated as deleted, and the editor closes without saving. A
         * move into a newly created folder adds the folder too, so it goes through the
         * name-matching path.
         */
        private void processFileAddRemove() {
            // If we have 1 and only 1 removed + 1 and only 1 added,
            // then we assume that the resource has been renamed.
            if (this.removedResources.size() == 1
                    && this.addedResources.size() == 1) {
                if (isCurrentEditorResource(this.removedResources.get(0))) {
                    setInputResource(this.addedResources.get(0));
                }
            } else {
                // for all other cases, we compare the resources
                for (IResource removedResource : this.removedResources) {
                    if (isCurrentEditorResource(removedResource)) {
                        if (this.addedResources.isEmpty()) {
                            // the resource has been deleted
                            getSite().getPage().closeEditor(VaadinEditor.this,
                                    false);
                        } else {
                            IResource addedResource = getAddedResources(
                                    removedResource);
                            if (addedResource != null) {
                                setInputResource(addedResource);
                            }
                        }
                    }
                }
            }

            this.removedResources.clear();
            this.addedResources.clear();
        }

        /**
         * Clears the flag, deletes the cached .designer/designer-theme.css when present, without
         * forcing, and re-sets the controller's theme from its own properties; a failed delete is
         * logged and the theme is still re-set.
         */
        private void processScssThemeChange() {
            if (this.resetTheme) {
                this.resetTheme = false;
                // reset controller theme
                IFolder metadataDir = getProject().getFolder(".designer");
                if (metadataDir.exists()) {
                    IFile themeFile = metadataDir
                            .getFile("designer-theme.css");
                    if (themeFile.exists()) {
                        try {
                            themeFile.delete(false, null);
                        } catch (CoreException e) {
                            LOGGER.log(Level.WARNING,
                                    "Failed to delete theme cache", e);
                        }
                    }
                }
                getController().setTheme(
                        getController().getProperties().getTheme());
            }
        }
    }

    /**
     * Util class to calculate companion Java class file information.
     */
    private static class JavaFileInfo {

        private String className;
        private String designFolderPath;
        private File javaFile;
        private IJavaProject javaProject;
        private IFile javaResourceFile;
        private IPackageFragmentRoot javaRoot;
        private IPackageFragment packageFragment;

        private IProject project;
        private IPackageFragmentRoot[] rootsSorted;

        public JavaFileInfo(FileEditorInput htmlEditorInput,
                EditorController controller) throws CoreException {
            this(htmlEditorInput, controller, true);
        }

        /**
         * With createCompilationUnit false the package is still created, but the compilation unit
         * and its file handles are left unset.
         */
        public JavaFileInfo(FileEditorInput htmlEditorInput,
                EditorController controller, boolean createCompilationUnit)
                        throws CoreException {
            project = VaadinEditor.getProject(htmlEditorInput);
            javaProject = JavaCore.create(project);
            if (javaProject.exists()) {
                className = htmlEditorInput.getFile().getFullPath()
                        .removeFileExtension().lastSegment();

                IPath pathWithoutExtension = htmlEditorInput.getFile()
                        .getFullPath().removeFileExtension()
                        .removeFirstSegments(1);
                // For /proj/src/com/example/MyDesign.html this yields "src/com/example", with the
                // project segment and the file name removed.
                designFolderPath = pathWithoutExtension.removeLastSegments(1)
                        .toString();

                rootsSorted = VisualDesignerPluginUtil
                        .getAllSourcePackageFragmentRootsSorted(javaProject);

                // findJavaRoot must run before ensurePackageAndFile, which creates the package
                // under javaRoot; the package name itself comes from rootsSorted, not from
                // javaRoot.
                findJavaRoot(controller);

                ensurePackageAndFile(extractPackageName(),
                        createCompilationUnit);
            }

        }

        /**
         * True only when a Java project exists, a root was found and canCreateJavaFile allowed it,
         * since ensurePackageAndFile clears javaRoot otherwise.
         */
        public boolean isJavaFileAvailable() {
            if (javaRoot != null) {
                return true;
            }
            return false;
        }

        public String getClassName() {
            return className;
        }

        /**
         * packageFragment is null when the file is not available, so callers check
         * isJavaFileAvailable first, as getJavaClassName does.
         */
        public String getFullClassName() {
            return getPackageName() + "." + getClassName();
        }

        public File getJavaFile() {
            return javaFile;
        }

        public IFile getJavaResourceFile() {
            return javaResourceFile;
        }

        public IPackageFragment getPackageFragment() {
            return packageFragment;
        }

        public String getPackageName() {
            return packageFragment.getElementName();
        }

        /**
         * createPackageFragment with force true creates the package folders or returns the
         * existing ones. A missing unit is created with empty contents; canOverwriteJavaSource
         * later treats a zero-length file as free to overwrite.
         */
        private void ensurePackageAndFile(String packageName,
                boolean createCompilationUnit) throws JavaModelException {
            packageFragment = javaRoot.createPackageFragment(packageName, true,
                    null);

            if (VisualDesignerPluginUtil.canCreateJavaFile(javaRoot,
                    packageFragment)) {
                if (createCompilationUnit) {
                    // Create empty Java class unless it exists yet
                    ICompilationUnit compilationUnit = packageFragment
                            .getCompilationUnit(className + ".java");
                    if (!compilationUnit.exists()) {
                        packageFragment.createCompilationUnit(
                                compilationUnit.getElementName(), "", true,
                                null);
                    }

                    javaResourceFile = (IFile) compilationUnit.getResource();
                    // The raw file-system location backs the java.io.File checks in
                    // JavaFileUpdater (exists, length, delete).
                    javaFile = javaResourceFile.getRawLocation().makeAbsolute()
                            .toFile();

                }
            } else {
                javaRoot = null;
                packageFragment = null;
            }
        }

        /**
         * Returns null when no source root is a prefix of the design folder. For design folder
         * "src/com/example" and root /proj/src, rootPath is "src", the remainder "/com/example"
         * loses its leading slash and becomes "com.example"; a design file directly in "src" gives
         * the default package "".
         */
        private String extractPackageName() throws JavaModelException {
            String packageName = null;
            for (IPackageFragmentRoot root : rootsSorted) {
                String rootPath = root.getPath().removeFirstSegments(1)
                        .toString();
                if (designFolderPath.startsWith(rootPath)) {
                    packageName = designFolderPath.substring(rootPath.length());
                    if (!packageName.isEmpty() && packageName.charAt(0) == '/') {
                        packageName = packageName.substring(1);
                    }
                    packageName = packageName.replace('/', '.');
                    break;
                }
            }
            return packageName;
        }

        private void findJavaRoot(EditorController controller)
                throws JavaModelException {
            // The root name stored in the design's properties wins when a root by that name exists
            // in the project.
            String storedRoot = controller.getProperties().getJavaSourcesRoot();
            IPackageFragmentRoot maybeRoot = VisualDesignerPluginUtil
                    .getPackageFragmentRootByName(javaProject, storedRoot);
            if (maybeRoot != null) {
                javaRoot = maybeRoot;
            } else {
                javaRoot = SourceFolderUtils
                        .getSourceRootFolder(this.javaProject);
            }
        }
    }

    /**
     * Takes a snapshot of a JavaFileInfo built with creation enabled, so constructing an updater
     * can create the companion file; it regenerates, deletes or moves that file. If building the
     * info fails, info stays null and every operation returns early.
     */
    private static class JavaFileUpdater {
        /**
         * Simple annotation names both of which the companion's primary type must carry before it
         * may be overwritten.
         */
        private static final String AUTO_GENERATED = "AutoGenerated";
        private static final String DESIGN_ROOT = "DesignRoot";

        private String className;
        private EditorController controller;
        private File javaFile;
        private IFile javaResourceFile;
        private IPackageFragment packageFragment;
        private JavaFileInfo info;

        public JavaFileUpdater(FileEditorInput htmlEditorInput,
                EditorController controller) {
            this.controller = controller;

            try {
                info = new JavaFileInfo(htmlEditorInput, controller);
                className = info.getClassName();
                packageFragment = info.getPackageFragment();
                javaResourceFile = info.getJavaResourceFile();
                javaFile = info.getJavaFile();
            } catch (CoreException e) {
                LOGGER.log(Level.SEVERE, "Java companion file error.", e);
            }
        }

        private boolean isJavaFileAvailable() {
            if (info != null && info.isJavaFileAvailable()) {
                return true;
            }
            return false;
        }

        /**
         * Deletes through java.io.File and then refreshes the resource so the workspace notices
         * the file is gone.
         */
        public void deleteJavaFile() {
            if (!isJavaFileAvailable()) {
                return;
            }
            if (javaFile.delete()) {
                try {
                    javaResourceFile.refreshLocal(IResource.DEPTH_ZERO, null);
                } catch (CoreException e) {
                    LOGGER.log(Level.SEVERE, "Error when delete java file.", e);
                }
            } else {
                LOGGER.severe("Failed to delete Java file");
            }
        }

        /**
         * Chooses a rename when the new design stays in the same package, for example
         * MyDesign.html renamed to Other.html gives a rename to "Other.java"; otherwise a move
         * refactoring to the new package, which keeps the unit's file name.
         */
        public void moveFile(JavaFileInfo newJavaFileInfo) {
            if (!isJavaFileAvailable()) {
                return;
            }

            // The unit is looked up in the old package by the file name captured when this updater
            // was built.
            ICompilationUnit compilationUnit = packageFragment
                    .getCompilationUnit(javaFile.getName());

            String type = packageFragment.equals(
                    newJavaFileInfo.getPackageFragment())
                            ? IJavaRefactorings.RENAME_COMPILATION_UNIT
                            : IJavaRefactorings.MOVE;

            try {
                // A unit without a type (the empty companion left where the licence does not allow
                // saving) makes JDT's refactorings fail, so its file is moved as a plain resource.
                if (compilationUnit.getTypes().length == 0
                        && newJavaFileInfo.isJavaFileAvailable()) {
                    // The resource move lands on the new package's path plus "<className>.java",
                    // forcing past out-of-sync state, and skips the refactoring.
                    javaResourceFile.move(newJavaFileInfo.getPackageFragment().getPath()
                            .append(newJavaFileInfo.getClassName() + ".java"), true, null);
                    return;
                }
            } catch (CoreException e) {
                showRefactorError(type, e);
                return;
            }

            Refactor refactor = Refactor.getRefactor(type);

            if (type == IJavaRefactorings.RENAME_COMPILATION_UNIT) {
                RenameJavaElementDescriptor descriptor = (RenameJavaElementDescriptor) refactor
                        .getDescriptor();
                descriptor.setJavaElement(compilationUnit);
                // a compilation unit's new name carries its extension
                descriptor.setNewName(newJavaFileInfo.getClassName() + ".java");
            } else {
                MoveDescriptor descriptor = (MoveDescriptor) refactor
                        .getDescriptor();
                descriptor.setUpdateReferences(true);
                // It seems like the `this.setMoveResources` need to have
                // all IResources and they cannot be null.
                descriptor.setMoveResources(new IFile[0], new IFolder[0],
                        new ICompilationUnit[] { compilationUnit });
                descriptor.setDestination(newJavaFileInfo.getPackageFragment());
            }

            // The descriptor is scoped to the project that owns the compilation unit.
            refactor.getDescriptor().setProject(compilationUnit.getResource()
                    .getProject().getName());

            try {
                // A refactoring that reports failure and one that throws both end in the same
                // dialog; the exception is null in the first case.
                if (!refactor.perform(new NullProgressMonitor())) {
                    showRefactorError(type, null);
                }
            } catch (CoreException e) {
                showRefactorError(type, e);
            }
        }

        /**
         * Nothing is written when no companion is available, saving is not licensed or the file
         * handle is unset. After refreshing from disk, the class is regenerated from the
         * controller's root only when canOverwriteJavaSource allows it; otherwise the warning is
         * shown once, and a later successful overwrite re-arms it.
         */
        public void updateJavaFile() {
            if (!isJavaFileAvailable()) {
                return;
            }
            if (LicenseChecker.getInstance().isSavingAllowed()) {

                if (javaResourceFile != null) {
                    try {
                        javaResourceFile.refreshLocal(IResource.DEPTH_ZERO,
                                null);
                        if (canOverwriteJavaSource()) {
                            ComponentJavaModel.createJavaClassFromRoot(
                                    controller.getRoot(), className,
                                    packageFragment);
                            setWarningWasShown(false);
                        } else if (!wasWarningShown()) {
                            showOverwriteWarning();
                            setWarningWasShown(true);
                        }
                    } catch (CoreException e) {
                        LOGGER.log(Level.SEVERE,
                                "Error writing java file.", e);
                    }
                }
            }
        }

        /**
         * A missing file may be overwritten. Otherwise a working copy is parsed: without a primary
         * type only a zero-length file, such as the empty unit ensurePackageAndFile creates, may
         * be overwritten; with one, both marker annotations must exist on it. The working copy is
         * discarded in finally, even on early returns and exceptions.
         */
        private boolean canOverwriteJavaSource() throws CoreException {

            javaResourceFile.refreshLocal(IResource.DEPTH_INFINITE, null);

            ICompilationUnit companionCU = null;
            try {
                if (!javaResourceFile.exists() || !javaFile.exists()) {
                    return true;
                }
                ICompilationUnit sourceCU = JavaCore
                        .createCompilationUnitFrom(javaResourceFile);
                companionCU = sourceCU.getPrimary()
                        .getWorkingCopy(null);
                IType primaryType = companionCU.findPrimaryType();
                if (primaryType == null) {
                    return javaFile.length() == 0L;
                } else {
                    IAnnotation autoGeneratedAnnotation = primaryType
                            .getAnnotation(AUTO_GENERATED);
                    IAnnotation designRootAnnotation = primaryType
                            .getAnnotation(DESIGN_ROOT);
                    return autoGeneratedAnnotation.exists()
                            && designRootAnnotation.exists();
                }
            } finally {
                if (companionCU != null) {
                    companionCU.discardWorkingCopy();
                }
            }
        }

        /**
         * Session properties are not persisted across workspace restarts, so the warning can
         * appear again after a restart.
         */
        private void setWarningWasShown(boolean wasShown) throws CoreException {
            javaResourceFile.setSessionProperty(WARNING_WAS_SHOWN, wasShown);
        }

        private void showOverwriteWarning() {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_java_companion_user_edited_wont_overwrite,
                    null, PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell());
        }

        /**
         * Chooses "renaming" for a rename refactoring and "moving" for anything else; e may be
         * null.
         */
        private void showRefactorError(String type, CoreException e) {
            String message = "There might have been a problem when ";
            if (IJavaRefactorings.RENAME_COMPILATION_UNIT.equals(type)) {
                message = message + "renaming";
            } else {
                message = message + "moving";
            }
            message += " the Design Java class. Please check your source files.";

            VisualDesignerPluginUtil.displayError(message, e,
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell());
        }

        /**
         * An unset property counts as not shown.
         */
        private boolean wasWarningShown() throws CoreException {
            Boolean wasShown = (Boolean) javaResourceFile
                    .getSessionProperty(WARNING_WAS_SHOWN);
            return (wasShown == null) ? false : wasShown;
        }
    }

    /**
     * One per editor, listening to the shared LicenseChecker. No license opens the unlicensed
     * dialog and an expired one the expired dialog; neither updates the Java file. Any other
     * license regenerates the companion Java file, and an evaluation license also opens the trial
     * dialog unless one is open.
     */
    private class LicenseHandler implements LicenseCheckedListener {

        private boolean dialogOpen;

        public LicenseHandler() {
            LicenseChecker.getInstance().addLicenseCheckedListener(this);
        }

        public void dispose() {
            LicenseChecker.getInstance().removeLicenseCheckedListener(this);
        }

        @Override
        public void licenseChecked(CvalChecker.CvalInfo license) {
            if (license == null) {
                licenseInvalid();
            } else if (license.isLicenseExpired()) {
                licenseExpired();
            } else {
                if (license.getType().equals("evaluation")
                        && !this.dialogOpen) {
                    licenseEvaluation();
                }
                // If needed, write Java source into a file
                FileEditorInput editorInput = VaadinEditor.this
                        .getEditorInput();
                // Resolving the controller here throws if the editor's controller is no longer
                // registered, and building the updater can create the companion file.
                JavaFileUpdater javaFileUpdater = new JavaFileUpdater(
                        editorInput, VaadinEditor.getController(editorInput));
                javaFileUpdater.updateJavaFile();
            }
        }

        private void licenseEvaluation() {
            openLicenseDialog(
                    new TrialLicenseDialog(VaadinEditor.this.getSite().getShell()));
        }

        private void licenseExpired() {
            openLicenseDialog(
                    new LicenseExpiredDialog(VaadinEditor.this.getSite().getShell()));
        }

        private void licenseInvalid() {
            openLicenseDialog(
                    new UnlicensedDialog(VaadinEditor.this.getSite().getShell()));
        }

        /**
         * Opening is queued on the UI thread, so this can be called from any thread; the flag
         * covers the time the dialog is open, and only OK passes the entered key to LicenseSetter.
         */
        private void openLicenseDialog(final AbstractLicenseDialog dialog) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    LicenseHandler.this.dialogOpen = true;
                    int returnCode = dialog.open();
                    if (returnCode == Window.OK) {
                        String enteredKey = dialog.getKey();
                        LicenseSetter.get().setLicense(enteredKey);
                    }

                    LicenseHandler.this.dialogOpen = false;
                }
            });
        }
    }

    /**
     * Listens for editor changes and write them to a Java companion file.
     */
    private static class Model2JavaHandler extends DefaultEditorModelAdapter {
        private final JavaFileUpdater javaFileUpdater;

        public Model2JavaHandler(JavaFileUpdater javaFileUpdater) {
            this.javaFileUpdater = javaFileUpdater;
        }

        @Override
        protected void hierarchyChange(ComponentHierarchyChange change)
                throws EditorModelEventProcessedException {
            if (hasNamedComponent(change.getComponent())) {
                updateJavaFile();
                throw new EditorModelEventProcessedException();
            }
        }

        @Override
        protected void propertyChange(ComponentPropertyChange change)
                throws EditorModelEventProcessedException {
            if (change.getProperty().equals(VaadinComponentProperties.NAME)) {
                updateJavaFile();
                throw new EditorModelEventProcessedException();
            }
        }

        /**
         * Depth-first search that stops at the first component with a NAME; an unnamed layout
         * holding a named button returns true.
         */
        private boolean hasNamedComponent(ComponentModel model) {
            if (model.getProperty(VaadinComponentProperties.NAME) != null) {
                return true;
            }
            for (ComponentModel child : model.getChildComponents()) {
                boolean hasName = hasNamedComponent(child);
                if (hasName) {
                    return true;
                }
            }
            return false;
        }

        private void updateJavaFile() {
            javaFileUpdater.updateJavaFile();
        }
    }

    /**
     * Tied to one editor: when the editor becomes visible it opens whichever of the palette,
     * outline and property views are missing; when it closes it unregisters the editor's
     * controller.
     */
    private static class PartHandler extends
            AbstractEditorPartListener<VaadinEditor> {

        private static final Collection<String> VIEWS = new HashSet<String>(3);

        static {
            VIEWS.add(ComponentPalette.ID_PALETTE);
            VIEWS.add(IPageLayout.ID_OUTLINE);
            VIEWS.add(IPageLayout.ID_PROP_SHEET);
        }

        public PartHandler(VaadinEditor editor) {
            super(editor);
        }

        /**
         * Keeps the ids whose view lookup returns null, that is, views not currently open.
         */
        private static Collection<String> getMissingViews() {
            return CollectionUtils.select(VIEWS, new Predicate() {
                @Override
                public boolean evaluate(Object id) {
                    if (VisualDesignerPluginUtil.getView((String) id) == null) {
                        return true;
                    }
                    return false;
                }
            });
        }

        private static void openViews(IWorkbenchWindow workbenchWindow,
                IProject project) {
            for (String id : getMissingViews()) {
                VisualDesignerPluginUtil.openView(id);
            }
        }

        @Override
        protected void editorClosed(VaadinEditor editor) {
            VaadinEditor.ensureControllerRemoved(editor);
        }

        @Override
        protected void editorVisible(VaadinEditor editor) {
            openViews(editor.getSite().getWorkbenchWindow(), editor.getProject());
        }
    }

    /**
     * Switching to the HTML page refreshes its text from the controller, so edits made on the
     * visual page show up there.
     */
    private class TemplateEditorPageChangeHandler implements
            IPageChangedListener {
        @Override
        public void pageChanged(PageChangedEvent e) {
            DesignHtmlEditor htmlEditor = getHtmlEditor();
            // force model -> Html editor if application model has been changed
            if (e.getSelectedPage() == htmlEditor) {
                htmlEditor.updateTextFromController();
            }
        }
    }

    /**
     * Resolves the project's Vaadin library version once, when the controller is created; a
     * missing version or a lookup failure falls back to 0.0.0, so all three getters then return 0.
     */
    private static class DesignerVersionInformationProvider implements
            VersionInformationProvider {

        private static final VaadinVersion UNDEFINED_VERSION = new VaadinVersion(
                "0.0.0");

        private final VaadinVersion vaadinVersion;

        public DesignerVersionInformationProvider(IProject project) {
            this.vaadinVersion = getVaadinVersionFromPath(project);
        }

        @Override
        public int getPatchVersion() {
            return this.vaadinVersion.getPatchVersion();
        }

        @Override
        public int getMinorVersion() {
            return this.vaadinVersion.getMinorVersion();
        }

        @Override
        public int getMajorVersion() {
            return this.vaadinVersion.getMajorVersion();
        }

		private VaadinVersion getVaadinVersionFromPath(IProject project) {
			try {
				VaadinVersion version = VisualDesignerPluginUtil.getVaadinLibraryVersion(project);
				if (version == null) {
					version = UNDEFINED_VERSION;
				}
				return version;
			} catch (CoreException e) {
				return UNDEFINED_VERSION;
			}
		}
    }
}
