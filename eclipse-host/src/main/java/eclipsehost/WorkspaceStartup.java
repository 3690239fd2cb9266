/*
 * Host tooling of the Eclipse workbench assembled for the plug-in (not part of the plug-in): what
 * a person does by hand after the first start, done at startup so that one command is enough.
 */
package eclipsehost;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBookView;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Imports the projects that lie in the workspace folder but are not yet in the workspace (File &gt;
 * Import &gt; Existing Projects). Then, as the system properties ask:
 * {@code eclipsehost.newDesign} the name of a design to create in the package com.example of the
 * project demo with the plug-in's new-design wizard;
 * {@code eclipsehost.open} a workspace path to open, in the editor {@code eclipsehost.editor} if
 * given; {@code eclipsehost.check} a file to which the state of the workbench (with a design
 * opened: its editor, the text of the page the editor shows once it has loaded, and the views
 * beside it), the projects and every bundle (with the component information classes it names) is
 * written, after which the workbench closes.
 */
public class WorkspaceStartup implements IStartup {

    @Override
    public void earlyStartup() {
        // A failed import is printed, and the other steps still run.
        try {
            importProjects();
        } catch (CoreException e) {
            e.printStackTrace();
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final String open = System.getProperty("eclipsehost.open");
        final String check = System.getProperty("eclipsehost.check");
        final String newDesign = System.getProperty("eclipsehost.newDesign");
        workbench.getDisplay().asyncExec(() -> {
            // The order matters: the new design is created first, then a file is opened, and the
            // report is written last.
            if (newDesign != null) {
                newDesign(workbench, newDesign);
            }
            if (open != null) {
                openEditor(workbench, open, System.getProperty("eclipsehost.editor"));
            }
            if (check != null) {
                // with a design opened, the report waits for the page its editor loads
                check(workbench, new File(check), open == null ? 0 : PAGE_WAIT_MILLIS / POLL_MILLIS);
            }
        });
    }

    /**
     * With a file opened, the report waits at most 90000 / 500 = 180 polls, that is 90 seconds,
     * for the page.
     */
    private static final int PAGE_WAIT_MILLIS = 90000;
    private static final int POLL_MILLIS = 500;
    /** Script for the editor's browser: whether the editor page shows its paper, and its text. */
    private static final String PAGE_SCRIPT = "return document.getElementsByClassName('paper').length > 0"
            + " ? document.body.innerText.replace(/\\s+/g, ' ') : null;";

    private static void check(IWorkbench workbench, File report, int polls) {
        // Polls again later without blocking the display thread. Once polls reaches 0, the report
        // is written whatever the page shows.
        if (polls > 0 && pageText(workbench) == null) {
            workbench.getDisplay().timerExec(POLL_MILLIS, () -> check(workbench, report, polls - 1));
            return;
        }
        try {
            writeReport(workbench, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // dialogs still open (the licence's refusals) are closed first, as the user would
        Set<Shell> windows = new HashSet<>();
        for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
            windows.add(window.getShell());
        }
        for (Shell shell : workbench.getDisplay().getShells()) {
            if (!windows.contains(shell)) {
                shell.close();
            }
        }
        // The close runs from a timer, and closeMessages is already polling when the close brings
        // up a message.
        workbench.getDisplay().timerExec(POLL_MILLIS, workbench::close);
        closeMessages(workbench.getDisplay());
    }

    /**
     * Closes the messages that come up while the workbench closes (a new design's deferred save
     * refused for want of a licence), as the user would, until the display is gone.
     */
    private static void closeMessages(Display display) {
        // Ends the chain of timers once the display is gone.
        if (display.isDisposed()) {
            return;
        }
        for (Shell shell : display.getShells()) {
            // Only JFace message dialogs are closed. JFace keeps the dialog as its shell's data.
            if (shell.getData() instanceof MessageDialog) {
                shell.close();
            }
        }
        display.timerExec(POLL_MILLIS, () -> closeMessages(display));
    }

    /** The text of the editor page in a browser of the workbench window; null before it shows. */
    private static String pageText(IWorkbench workbench) {
        for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
            for (Browser browser : browsers(window.getShell(), new ArrayList<>())) {
                if (!browser.isVisible()) {
                    // the page of an editor behind another
                    continue;
                }
                // The script returns null until an element of class paper exists, so a half-loaded
                // page counts as not shown.
                Object text = browser.evaluate(PAGE_SCRIPT);
                if (text instanceof String) {
                    return (String) text;
                }
            }
        }
        return null;
    }

    /**
     * Collects the browsers below the control depth first, into found.
     */
    private static List<Browser> browsers(Control control, List<Browser> found) {
        if (control instanceof Browser) {
            found.add((Browser) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                browsers(child, found);
            }
        }
        return found;
    }

    private static void importProjects() throws CoreException {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IPath root = workspace.getRoot().getLocation();
        // Only the direct subfolders that hold a .project file are imported. listFiles gives null
        // when the root does not exist.
        final File[] folders = root.toFile().listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        // All projects are created in one workspace operation, so their resource changes are
        // reported together.
        workspace.run(monitor -> {
            for (File folder : folders) {
                if (!new File(folder, IProjectDescription.DESCRIPTION_FILE_NAME).isFile()) {
                    continue;
                }
                IProjectDescription description = workspace.loadProjectDescription(
                        new Path(folder.getAbsolutePath()).append(IProjectDescription.DESCRIPTION_FILE_NAME));
                IProject project = workspace.getRoot().getProject(description.getName());
                // Projects already in the workspace are left as they are, so a restart imports
                // nothing twice.
                if (project.exists()) {
                    continue;
                }
                // a project in the workspace folder has the default location
                description.setLocation(null);
                project.create(description, monitor);
                project.open(monitor);
            }
        }, null);
    }

    /**
     * File &gt; New &gt; Vaadin Design in the package com.example of the project demo: the name
     * typed, the template left as offered, Finish.
     */
    private static void newDesign(IWorkbench workbench, String name) {
        // Uses the first workbench window as the parent of the dialog.
        IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
        try {
            IWorkbenchWizard wizard = workbench.getNewWizardRegistry()
                    .findWizard("com.vaadin.designer.eclipse.wizards.NewDesignWizard").createWizard();
            // JavaCore turns the folder into its Java element, the package com.example, which the
            // wizard takes as its initial selection.
            Object example = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()
                    .getFolder(new Path("/demo/src/com/example")));
            wizard.init(workbench, new StructuredSelection(example));
            WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
            // The dialog is created but never opened, so the pages exist for setting the name
            // without showing the wizard.
            dialog.create();
            ((NewTypeWizardPage) wizard.getPages()[0]).setTypeName(name, true);
            if (wizard.performFinish()) {
                dialog.close();
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    private static void openEditor(IWorkbench workbench, String path, String editorId) {
        // Falls back to the first window when none is active, for example while the workbench is
        // not focused.
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null && workbench.getWorkbenchWindowCount() > 0) {
            window = workbench.getWorkbenchWindows()[0];
        }
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        try {
            IWorkbenchPage page = window.getActivePage();
            // Without an editor id, the file's default editor is used.
            if (editorId == null) {
                IDE.openEditor(page, file);
            } else {
                IDE.openEditor(page, file, editorId);
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    private static void writeReport(IWorkbench workbench, File file) throws IOException {
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            int visible = 0;
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                Shell shell = window.getShell();
                if (shell != null && shell.isVisible()) {
                    visible++;
                    out.println("window " + shell.getText());
                }
            }
            out.println("visible-windows " + visible);
            // Display.getCurrent is non-null only on the display thread, so this records which
            // thread writes the report.
            out.println("display " + (Display.getCurrent() != null));
            // The first window stands in for the active one.
            IWorkbenchWindow active = workbench.getWorkbenchWindowCount() == 0 ? null
                    : workbench.getWorkbenchWindows()[0];
            IWorkbenchPage page = active == null ? null : active.getActivePage();
            if (page != null && page.getActiveEditor() != null) {
                IEditorPart editor = page.getActiveEditor();
                out.println("editor " + editor.getSite().getId() + " " + editor.getTitle());
                out.println("perspective " + page.getPerspective().getId());
                out.println("page " + pageText(workbench));
                // the views the editor opens and the page each shows for it
                for (String id : new String[] {IPageLayout.ID_OUTLINE, IPageLayout.ID_PROP_SHEET,
                        "org.eclipse.gef.ui.palette_view"}) {
                    IViewPart view = page.findView(id);
                    // A PageBookView shows one page per editor, so the page's class shows what the
                    // editor contributed. null means the view is not open.
                    Object shown = view instanceof PageBookView
                            ? ((PageBookView) view).getCurrentPage() : view;
                    out.println("view " + id + " "
                            + (shown == null ? null : shown.getClass().getName()));
                }
            }
            IFolder example = ResourcesPlugin.getWorkspace().getRoot().getFolder(
                    new Path("/demo/src/com/example"));
            if (example.exists()) {
                try {
                    for (IResource member : example.members()) {
                        out.println("file " + member.getFullPath());
                    }
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                out.println("project " + project.getName() + " open=" + project.isOpen());
                // the node the plug-in's VisualDesignerPreferences reads
                org.osgi.service.prefs.Preferences prefs =
                        new ProjectScope(project).getNode("com.vaadin.designer");
                out.println("preference " + project.getName() + " serverAutomatic="
                        + prefs.get("serverAutomatic", null) + " serverAddress="
                        + prefs.get("serverAddress", null));
            }
            for (Bundle bundle : FrameworkUtil.getBundle(WorkspaceStartup.class).getBundleContext()
                    .getBundles()) {
                out.println("bundle " + bundle.getSymbolicName() + " " + bundle.getVersion() + " "
                        + state(bundle.getState()));
                // the component information classes a bundle names, as the plug-in loads them
                String infos = bundle.getHeaders().get("Component-Info");
                for (String name : infos == null ? new String[0] : infos.split(",")) {
                    String loaded;
                    try {
                        loaded = bundle.loadClass(name.trim()).getName();
                    } catch (ClassNotFoundException | LinkageError e) {
                        loaded = "error " + e;
                    }
                    out.println("component-info " + bundle.getSymbolicName() + " " + loaded);
                }
            }
        }
    }

    /**
     * Names the OSGi bundle states. Any other state, such as STOPPING, prints as STATE- followed
     * by its number.
     */
    private static String state(int state) {
        switch (state) {
        case Bundle.INSTALLED:
            return "INSTALLED";
        case Bundle.RESOLVED:
            return "RESOLVED";
        case Bundle.STARTING:
            return "STARTING";
        case Bundle.ACTIVE:
            return "ACTIVE";
        default:
            return "STATE-" + state;
        }
    }
}
