/*
 * Creates a new Vaadin design through a two-page wizard: a design page that picks the name,
 * package and template, then a theme page that decides whether the template's styles go into a
 * project theme. Moving past the first page hands the chosen template's stream and its project to
 * the theme page. On finish the wizard writes the HTML file (plus a Java file when the license
 * allows saving), optionally appends the styles to the theme's designs.scss, and opens the file,
 * which may switch perspective. Once the editor knows its paper size, the wizard saves the file
 * once. A nested listener recolours the wizard banner while either of its own pages is shown.
 */
package com.vaadin.designer.eclipse.wizards;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.editors.VaadinEditor;
import com.vaadin.designer.eclipse.licensing.LicenseChecker;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.OpenPerspectiveDialog;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorPropertyEvent;
import com.vaadin.designer.model.EditorPropertyListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The page fields are built in addPages from the workbench and selection stored by init, so init
 * has to run before addPages.
 */
public class NewDesignWizard extends Wizard implements INewWizard,
        IExecutableExtension {

    /** ID of the wizard */
    public static final String ID = "com.vaadin.designer.eclipse.wizards.NewDesignWizard";
    static final String STYLE_TAG = "style";

    private static final String DESIGNS_SCSS = "designs.scss";
    /**
     * Ends in a line break, so when this import is prepended the original first line of
     * styles.scss stays on its own line.
     */
    private static final String IMPORT_DESIGNS_SCSS = "@import \"designs.scss\";\n";
    private static final String LINE_BREAK = "\n";
    private static final String STYLES_SCSS = "styles.scss";
    private static final String THEMES_FOLDER = "themes";
    private static final String VAADIN_FOLDER = "VAADIN";
    /**
     * Heads every block written to designs.scss, followed by the template name and a line break;
     * the same header is later the key that stops a template's styles being added twice.
     */
    private static final String TEMPLATE_COMMENT = "// Styles imported from ";

    private NewDesignWizardPage designPage;
    /**
     * Assigned in performFinish once the HTML file exists.
     */
    private IFile htmlFile;
    private IStructuredSelection selection;
    private TemplateWithThemePage themePage;
    private IWorkbench workbench;
    /**
     * Present only while the container is an IPageChangeProvider; dropped when the container is
     * set to null.
     */
    private VaadinTitle vaadinTitle;

    /**
     * Returns true as soon as any page of the window shows the given perspective; pages without a
     * perspective are skipped.
     */
    private static boolean isPerspectiveActive(IWorkbenchWindow window,
            String perspectiveId) {
        // Check all the pages of the window
        for (IWorkbenchPage page : window.getPages()) {
            // For each page, see if the perspective is visible
            IPerspectiveDescriptor persp = page.getPerspective();
            if (persp != null && persp.getId().equals(perspectiveId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addPages() {
        super.addPages();

        // Create the first page with name and package field
        designPage = new NewDesignWizardPage(workbench, selection);
        addPage(designPage);

        themePage = new TemplateWithThemePage(workbench, selection);
        addPage(themePage);
    }

    /**
     * Only the design page leads anywhere, and it leads to the theme page; every other page
     * returns null, which makes the theme page the last one. The template stream is fetched again
     * on each forward move, so the theme page sees the latest choice.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == designPage) {
            // After first page, set the selected file for the second page and
            // set themes used by the selected project
            InputStream templateInputStream;
            try {
                templateInputStream = designPage
                        .getSelectedTemplateInputStream();
                IProject project = designPage.getPackageFragmentRoot()
                        .getJavaProject().getProject();
                themePage.setPageInput(templateInputStream, project);
            } catch (IOException e) {
                getLogger().log(Level.WARNING, "Could not set selected template",
                        e);
            }
            return themePage;
        }
        return null;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
        this.workbench = workbench;
    }

    @Override
    public boolean performFinish() {
        try {
            // The Java file is skipped when saving isn't licensed, but the HTML file is still
            // created.
            if (LicenseChecker.getInstance().isSavingAllowed()) {
                designPage.createJavaFile();
            }
            htmlFile = designPage.createHTMLFile();
            // make the Vaadin editor the default editor for the new file
            IDE.setDefaultEditor(htmlFile,
                    "com.vaadin.designer.eclipse.editors.VaadinEditor");

            // Styles are written only when the theme page asks for it; openFile runs whether or
            // not they are.
            if (themePage.applyStylesToTheme()) {
                applyStylesToTheme(themePage.getStyles(),
                        themePage.getTheme());
            }

            // open html file
            openFile(htmlFile);

            return true;
        } catch (CoreException | IOException e) {
            IJavaProject javaProject = designPage.getSelectedProject();
            // No project is selected yet, so null is passed on to the error handler.
            IProject project = javaProject == null ? null
                    : javaProject.getProject();
            VisualDesignerPluginUtil.handleBackgroundException(project,
                    IStatus.ERROR, "Failed to open editor", e);
            VisualDesignerPluginUtil.displayError("Could not open editor", e,
                    getShell());
            return false;
        }
    }

    @Override
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
    }

    /**
     * A container that reports page changes gets a VaadinTitle; a null container restores the
     * default banner colours before the title is dropped. The superclass is updated last in both
     * cases.
     */
    @Override
    public void setContainer(IWizardContainer wizardContainer) {
        if (wizardContainer != null) {
            if (wizardContainer instanceof IPageChangeProvider) {
                vaadinTitle = new VaadinTitle((IPageChangeProvider) wizardContainer,
                        wizardContainer);
            }
        } else {
            if (vaadinTitle != null) {
                vaadinTitle.destroy();
                vaadinTitle = null;
            }
        }

        super.setContainer(wizardContainer);
    }

    /**
     * Resolves WebContent/VAADIN/themes/<themeName> in the workspace. If the project has no web
     * content path, nothing is written; folders are only looked up here, not created.
     */
    private void applyStylesToTheme(String styles, String themeName)
            throws CoreException, IOException {
        IProject project = getProject();
        IPath wc = VisualDesignerPluginUtil.getWebContentPath(getProject());
        if (wc != null) {
            IFolder webContent = project.getWorkspace().getRoot().getFolder(wc);
            IFolder vaadin = webContent.getFolder(VAADIN_FOLDER);
            IFolder themes = vaadin.getFolder(THEMES_FOLDER);
            IFolder theme = themes.getFolder(themeName);

            updateDesignStyles(styles, theme);
        }
    }

    /**
     * Prepends the designs.scss import to an existing styles.scss unless the text already mentions
     * designs.scss anywhere. A missing styles.scss is left as it is.
     */
    private void updateProjectStyles(IFolder theme)
            throws IOException, CoreException {
        IFile projectStyles = theme.getFile(STYLES_SCSS);
        if (projectStyles.exists()) {
            String currentContents = IOUtils
                    .toString(projectStyles.getContents());
            if (!currentContents.contains(DESIGNS_SCSS)) {
                // append import style at the top of the file
                String contents = new StringBuilder(IMPORT_DESIGNS_SCSS)
                        .append(currentContents).toString();
                InputStream contentStream = IOUtils.toInputStream(contents,
                        StandardCharsets.UTF_8);
                projectStyles.setContents(contentStream, 0,
                        new NullProgressMonitor());
            }
        }
    }

    private void updateDesignStyles(String styles, IFolder theme)
            throws CoreException, IOException {
        // Blank or whitespace-only styles write nothing, not even the header.
        if (styles.trim().isEmpty()) {
            return;
        }

        // Example: template "Dashboard" with styles ".a{}" gives "// Styles imported from
        // Dashboard\n.a{}\n\n"; the blank line keeps appended blocks apart.
        StringBuilder styleTagContents = new StringBuilder();
        styleTagContents.append(TEMPLATE_COMMENT);
        styleTagContents.append(designPage.getSelectedTemplateName());
        styleTagContents.append(LINE_BREAK);
        styleTagContents.append(styles);
        styleTagContents.append(LINE_BREAK);
        styleTagContents.append(LINE_BREAK);

        InputStream styleTagStream = IOUtils
                .toInputStream(styleTagContents.toString(), StandardCharsets.UTF_8);

        IFile designerStyles = theme.getFile(DESIGNS_SCSS);
        // styles.scss gets its import only when designs.scss is first created here, not when later
        // blocks are appended to an existing one.
        if (!designerStyles.exists()) {
            designerStyles.create(styleTagStream, false,
                    new NullProgressMonitor());

            updateProjectStyles(theme);
        } else {
            // if designer styles already exists check if it does not already
            // contain this file content
            String designerStylesContents = IOUtils
                    .toString(designerStyles.getContents());
            // The header check includes the line break, so "// Styles imported from Dash\n" does
            // not match an existing "Dashboard" header. A template already present is left
            // untouched.
            if (designerStylesContents.contains(
                    new StringBuilder(TEMPLATE_COMMENT).append(designPage.getSelectedTemplateName()).append(LINE_BREAK).toString())) {
                return;
            }

            designerStyles.appendContents(styleTagStream, 0,
                    new NullProgressMonitor());
        }
    }

    private Logger getLogger() {
        return Logger.getLogger(NewDesignWizard.class.getCanonicalName());
    }

    /**
     * Same chain used in getNextPage to find the project for the theme page.
     */
    private IProject getProject() {
        return designPage.getPackageFragmentRoot().getJavaProject().getProject();
    }

    /**
     * Opens a selected file in the workspace.
     */
    private void openFile(IFile file) throws PartInitException {
        // The new file is selected in the active window before any perspective change or editor
        // opening.
        IWorkbenchWindow wbw = workbench.getActiveWorkbenchWindow();
        BasicNewResourceWizard.selectAndReveal(file, wbw);

        if (!isPerspectiveActive(wbw, "com.vaadin.designer.eclipse.VaadinPerspective")) {
            // either ask whether to switch to the Vaadin perspective, or
            // switch to it if the user has chosen so earlier
            if (VisualDesignerPreferences.get()
                    .isPerspectiveReminderVisible()) {
                OpenPerspectiveDialog dialog = OpenPerspectiveDialog
                        .openDialog(wbw.getShell());
                VisualDesignerPreferences.get()
                        .setPerspectiveReminderVisible(!dialog.getToggleState());
                VisualDesignerPreferences.get().setPerspectiveOpenedForNewDesign(
                        dialog.isOpenPerspectiveSelected());
            }

            if (VisualDesignerPreferences.get()
                    .isPerspectiveOpenedForNewDesign()) {
                try {
                    IWorkbench workbench = wbw.getWorkbench();
                    workbench.showPerspective("com.vaadin.designer.eclipse.VaadinPerspective", wbw);
                } catch (WorkbenchException e) {
                    getLogger().log(Level.SEVERE,
                            "Failed to show Vaadin Designer perspective");
                }
            }
        }

        // Looks the active window up again rather than reusing wbw, so it uses the window active
        // after any perspective switch.
        IEditorPart editor = IDE.openEditor(
                workbench.getActiveWorkbenchWindow().getActivePage(), file,
                true);

        // Only a VaadinEditor gets the deferred save; other editors simply stay open.
        if (editor instanceof VaadinEditor) {
            scheduleEditorSave((VaadinEditor) editor);
        }
    }

    /**
     * The listener is registered before the first check. If the paper size is already known,
     * trySave saves at once; otherwise a later property change triggers it.
     */
    private void scheduleEditorSave(VaadinEditor editor) {
        EditorController controller = VaadinEditor
                .getController(editor.getEditorInput());
        PaperSizeMonitor monitor = new PaperSizeMonitor(editor);
        controller.getProperties().addEditorPropertyListener(monitor);

        trySave(editor.getEditorInput(), monitor);
    }

    /**
     * Both dimensions must be positive. The listener is then removed so later property changes
     * cause no further saves, and the save is posted with asyncExec to run later on the display's
     * thread rather than inside this call.
     */
    private void trySave(FileEditorInput input, PaperSizeMonitor monitor) {
        EditorController controller = VaadinEditor.getController(input);
        if (controller.getProperties().getPaperWidth() > 0
                && controller.getProperties().getPaperHeight() > 0) {
            controller.getProperties().removeEditorPropertyListener(monitor);
            monitor.getDisplay().asyncExec(monitor);
        }
    }

    /**
     * Listens for editor property changes and is also the Runnable that performs the save. Each
     * change re-runs the paper-size check.
     */
    private class PaperSizeMonitor
            implements EditorPropertyListener, Runnable {

        /**
         * Captured at construction so the save can be posted without going back through the editor
         * site.
         */
        private final Display myDisplay;

        private final VaadinEditor myEditor;
        private final FileEditorInput myFyleInput;

        private PaperSizeMonitor(VaadinEditor editor) {
            myEditor = editor;
            myDisplay = editor.getSite().getWorkbenchWindow().getWorkbench()
                    .getDisplay();
            myFyleInput = editor.getEditorInput();
        }

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            trySave(myFyleInput, this);
        }

        @Override
        public void run() {
            myEditor.doSave(new NullProgressMonitor());
        }

        Display getDisplay() {
            return myDisplay;
        }

    }

    /**
     * While a page of this wizard is shown, recolours the shell's first child and that child's
     * non-composite direct children to white on blue; on any other page it restores the JFace
     * banner colours.
     */
    private static class VaadinTitle implements IPageChangedListener {

        private List<Control> colorControls;
        private IWizardContainer wizardContainer;

        public VaadinTitle(IPageChangeProvider pageChangeProvider,
                IWizardContainer wizardContainer) {
            pageChangeProvider.addPageChangedListener(this);
            this.wizardContainer = wizardContainer;
        }

        /**
         * Collected lazily on first use and only once, so controls added to the shell afterwards
         * are never recoloured. The shell's first child is cast to Composite.
         */
        private void ensureColorControls() {
            if (colorControls == null) {
                colorControls = new ArrayList<>();
                Control control = wizardContainer.getShell().getChildren()[0];
                colorControls.add(control);
                for (Control child : ((Composite) control).getChildren()) {
                    if (!(child instanceof Composite)) {
                        colorControls.add(child);
                    }
                }
            }
        }

        private void setVaadinStyle() {
            ensureColorControls();
            // Null until the controls have been collected, so a default-style request before any
            // Vaadin styling changes nothing.
            Display display = getDisplay();
            if (display != null) {
                Color background = new Color(display, new RGB(0, 164, 240));
                Color foreground = new Color(display, new RGB(255, 255, 255));

                setColors(background, foreground);
            }
        }

        private void setDefaultStyle() {
            Display display = getDisplay();
            if (display != null) {
                Color background = JFaceColors.getBannerBackground(display);
                Color foreground = JFaceColors.getBannerForeground(display);
                setColors(background, foreground);
            }
        }

        private void setColors(Color background, Color foreground) {
            for (Control colorControl : colorControls) {
                VisualDesignerPluginUtil.setColors(colorControl, background,
                        foreground);
            }
        }

        private Display getDisplay() {
            if (colorControls != null && colorControls.size() > 0) {
                return colorControls.get(0).getDisplay();
            }
            return null;
        }

        /**
         * Restores the banner's default colours.
         */
        public void destroy() {
            setDefaultStyle();
        }

        @Override
        public void pageChanged(PageChangedEvent event) {
            Object selectedPage = event.getSelectedPage();
            // Both pages this wizard adds get the Vaadin colours; any other selected page falls
            // back to the default banner.
            if (selectedPage instanceof NewDesignWizardPage
                    || selectedPage instanceof TemplateWithThemePage) {
                setVaadinStyle();
            } else {
                setDefaultStyle();
            }
        }

    }
}
