package com.vaadin.designer.intellij.toolWindow;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.vaadin.designer.intellij.editor.DesignEditorListener;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DesignerToolWindowManager implements ProjectComponent {

    protected final Project project;

    private ToolWindow toolWindow;

    private boolean toolWindowDisposed = false;

    private DesignerToolWindowPanel contentPanel;

    private VirtualFile pendingFirstOpenFile;

    /**
     * Requests arriving within 200 ms are merged, so a burst of editor events triggers only one
     * refresh.
     */
    private final MergingUpdateQueue updateQueue = new MergingUpdateQueue(
            getClass().getName(), 200, true, null);

    /**
     * Creates an instance of this tool window service. The actual toolWindow
     * initialization happens when the project is opened and the code is
     * indexed and smart.
     *
     * @param project The project to which this toolWindow belongs
     */
    public DesignerToolWindowManager(Project project) {
        this.project = project;
    }

    /**
     * Initializes the editor listeners when the project has been opened and the
     * source files are indexed and smart.
     */
    @Override
    public void projectOpened() {
        scheduleInitWhenSmart();
    }

    private void scheduleInitWhenSmart() {
        // Init waits until the project is initialized and indexing is done, since the
        // active-design lookup depends on the index.
        StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
            @Override
            public void run() {
                DumbService.getInstance(project).runWhenSmart(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            }
        });
    }

    private void init() {
        addEditorListener();
        refreshPanelsOnFirstLoad(DesignUtil.getActiveDesignFile(project));
    }

    private void addEditorListener() {
        DesignerEditorListener designerEditorListener = new DesignerEditorListener();
        // Connecting with the project as parent disposes of the subscriptions when the project
        // closes.
        MessageBusConnection messageBusConnection = project.getMessageBus().connect(project);
        messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, designerEditorListener);
        messageBusConnection.subscribe(DesignEditorListener.DESIGN_EDITOR, designerEditorListener);
    }

    /**
     * Creates and returns the tool window. Sets up the tool window's sides ands
     * its locations and initializes the tabs.
     *
     * @return The created tool window
     */
    private ToolWindow createToolWindow() {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        // The id is derived from the component name so each subclass registers its own window; it
        // is created lazily on the first design file.
        ToolWindow toolWindow = toolWindowManager.registerToolWindow(
                getComponentName() + ".toolWindow", false, getAnchor(), project, true);

        // Called before content is added, so subclasses can set the icon and title first.
        initToolWindow(toolWindow);

        contentPanel = createContentPanel();
        ContentManager contentManager = toolWindow.getContentManager();
        Content content = contentManager.getFactory().createContent(
                contentPanel, "", false);
        // The single tab cannot be closed; the panel is kept for the life of the tool window.
        content.setCloseable(false);
        contentManager.addContent(content);

        return toolWindow;
    }

    /**
     * Returns the anchor for the tool window (left, right, top or bottom).
     * Default implementation returns the right anchor. Extending classes can
     * override this to modify the anchor location.
     *
     * @return The anchor where the tool window should be located
     */
    protected ToolWindowAnchor getAnchor() {
        return ToolWindowAnchor.RIGHT;
    }

    /**
     * This is called when the tool window has been registered, before its
     * content is added. Extending classes should implement this to set up the
     * icon and the title of the tool window.
     * @param toolWindow The registered tool window
     */
    protected abstract void initToolWindow(ToolWindow toolWindow);

    /**
     * Creates and initializes contents for the tool tool windows tabs.
     *
     * @return The content panel for the tool window
     */
    protected abstract DesignerToolWindowPanel createContentPanel();

    private void refreshPanels(final VirtualFile file) {
        update(new Runnable() { public void run() {
            updateToolWindow(file);
            runPendingFirstOpen(file);
        } });
    }

    private void refreshPanelsOnFirstLoad(final VirtualFile file) {
        pendingFirstOpenFile = file;
        update(new Runnable() { public void run() {
            updateToolWindow(file);
            runPendingFirstOpen(file);
        } });
    }

    private void runPendingFirstOpen(VirtualFile file) {
        // An update for another file leaves the hook pending for a later update of its own file.
        if (file != null && file.equals(pendingFirstOpenFile) && DesignUtil.isActiveDesignFile(project, file)) {
            pendingFirstOpenFile = null;
            // First-open hook only runs if the file is still the active design when the queued
            // update runs, not just when it was opened.
            contentPanel.executeOnFirstOpeningFile(file);
        }
    }

    private void update(final Runnable action) {
        // Pending updates are dropped, so only the latest request runs; a pending first-open
        // hook is kept until an update for its file runs.
        updateQueue.cancelAllUpdates();
        updateQueue.queue(new Update("update") {
            @Override
            public void run() {
                // The queued update hops onto the UI thread, since tool window and Swing changes
                // must happen there.
                ApplicationManager.getApplication().invokeLater(action);
            }
        });
    }

    private void updateToolWindow(@Nullable VirtualFile file) {
        // Set on project close; queued updates that arrive later must not touch the window.
        if (toolWindowDisposed) {
            return;
        }

        // Null files such as a selection moving to nothing, or a non-design editor, hide the
        // window instead of showing stale content.
        VaadinDesignWebEditor editor = file == null ? null : DesignUtil.getActiveDesigner(project);
        if (editor == null) {
            if (toolWindow != null) {
                toolWindow.setAvailable(false, null);
            }
        } else if (editor.getFile().equals(file)) {
            if (toolWindow == null) {
                toolWindow = createToolWindow();
            }
            // The panel is told the file before the window is shown, so it never shows the
            // previous file.
            contentPanel.setFile(editor.getServiceFactoryId(), file);
            toolWindow.setAvailable(true, null);
            toolWindow.show(null);
            contentPanel.setEnabled(editor.isSourceValid());
        }
    }

    @Override
    public void projectClosed() {
        toolWindowDisposed = true;
    }

    @Override
    public void initComponent() {

    }

    @Override
    public void disposeComponent() {

    }

    private class DesignerEditorListener implements FileEditorManagerListener, DesignEditorListener {

        @Override
        public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
            refreshPanelsOnFirstLoad(file);
        }

        @Override
        public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
            refreshPanels(file);
        }

        @Override
        public void selectionChanged(@NotNull FileEditorManagerEvent event) {
            refreshPanels(event.getNewFile());
        }

        @Override
        public void modelSet(@NotNull VirtualFile file) {
            refreshPanels(file);
        }

        @Override
        public void sourceValid(VirtualFile file) {
            if (contentPanel != null && DesignUtil.isActiveDesignFile(project, file)) {
                contentPanel.setEnabled(true);
            }
        }

        @Override
        public void sourceInvalid(VirtualFile file) {
            if (contentPanel != null && DesignUtil.isActiveDesignFile(project, file)) {
                contentPanel.setEnabled(false);
            }
        }
    }

}
