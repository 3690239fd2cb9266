/*
 * Hosts a visual design editor inside an SWT browser, which loads a page served by the project's
 * application server and switches between edit, preview and source modes. init registers the undo
 * context, a part listener, the designer context and a server listener. Once the part is visible
 * and the server is running, setController attaches the controller exactly once, and its updateUrl
 * call starts the first page load. Loading is tracked in two stages: a BrowserLoadChecker polls
 * until the browser reports the requested URL, then a progress completion starts a DomLoadChecker
 * that polls the page's widgetset flag. Success replaces the loading label with the browser and
 * enables the outline, properties and palette pages handed out by getAdapter; a timeout shows a
 * failure message instead.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.ServerListener;
import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.licensing.LicenseChecker;
import com.vaadin.designer.eclipse.util.BrowserUtil;
import com.vaadin.designer.eclipse.util.TitlePanel;
import com.vaadin.designer.eclipse.util.ToolBarExtension;
import com.vaadin.designer.eclipse.util.VaadinVersion;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.HierarchyOutlineView;
import com.vaadin.designer.eclipse.views.PropertiesView;
import com.vaadin.designer.eclipse.views.palette.ComponentPalette;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentSelectionEvent;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorModelListener;
import com.vaadin.designer.server.AbstractUndoableOperation;
import com.vaadin.designer.server.ClipboardProvider;
import com.vaadin.designer.server.EditorActivatedListener;
import com.vaadin.designer.server.UndoableOperationManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.internal.e4.compatibility.SelectionService;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * The part is the site's selection provider, receives editor-activation callbacks from the
 * controller, and serves as delegate of the UndoableOperationManager built in setController.
 */
public class VaadinEditorPart extends EditorPart
        implements ISelectionProvider, EditorActivatedListener, UndoableOperationManager.UndoableOperationDelegate {

    /**
     * Names the polling stage that timed out; its name becomes part of the metadata text passed to
     * the license check in onEditorFailedToLoad.
     */
    private enum EditorLoadFailReason {
        BROWSER_FAIL, DOM_FAIL
    }

    /**
     * Attached in createBrowser. When the browser widget is disposed, it detaches the progress
     * listener so no further load events reach this part, sends the page to about:blank by script,
     * then unregisters itself.
     */
    private final class CleanUpBrowserListener implements DisposeListener {
        @Override
        public void widgetDisposed(final DisposeEvent e) {
            final Browser browser = (Browser) e.widget;
            browser.removeProgressListener(progressListener);

            // Produces the script window.location.href = 'about:blank'; which is run with execute
            // rather than setUrl.
            final StringBuilder builder = new StringBuilder();
            builder.append("window.location.href = '");
            builder.append("about:blank");
            builder.append("';");
            browser.execute(builder.toString());

            browser.removeDisposeListener(this);
        }
    }

    /**
     * Run once per second by the single-thread scheduler from waitForDomLoad. Each tick asks the
     * UI thread whether the widgetset reports success; on success it stops its own scheduler and
     * shows the browser.
     */
    private class DomLoadChecker implements Runnable {

        /**
         * Ticks run at 0, 1, 2… seconds and raise the counter from 0 up to 11 on the first eleven
         * ticks; the twelfth tick, about 11 seconds in, sees 11 > 10 and reports failure.
         */
        private static final int MAX_WAIT_TIME = 10;
        private int checkCounter = 0;

        private ScheduledExecutorService parent;

        public DomLoadChecker(final ScheduledExecutorService parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Runs on the pool thread; shutdownNow cancels the remaining ticks, and
            // onEditorFailedToLoad moves its widget work to the UI thread itself.
            if (checkCounter > MAX_WAIT_TIME) {
                parent.shutdownNow();
                onEditorFailedToLoad(EditorLoadFailReason.DOM_FAIL);
            } else {
                checkCounter++;
                // Widgets may only be touched on the display thread, so the check runs through
                // syncExec and blocks this pool thread until it is done.
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Checking disposal first keeps evaluate off a disposed widget once the
                        // editor has closed during loading.
                        if (!browser.isDisposed() && isWidgetSetLoaded()) {
                            parent.shutdownNow();
                            onEditorLoadedSuccessfully();
                        }
                    }
                });
            }
        }

    }

    /**
     * Uses the same 12-tick, roughly 11-second limit as DomLoadChecker, but only compares the
     * browser's URL with the requested one. A match just stops polling, because the load continues
     * through progressListener.completed; a timeout is reported as BROWSER_FAIL.
     */
    private class BrowserLoadChecker implements Runnable {

        private static final int MAX_WAIT_TIME = 10;
        private int checkCounter = 0;

        private ScheduledExecutorService parent;

        public BrowserLoadChecker(final ScheduledExecutorService parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            if (checkCounter > MAX_WAIT_TIME) {
                parent.shutdownNow();
                onEditorFailedToLoad(EditorLoadFailReason.BROWSER_FAIL);
            } else {
                checkCounter++;
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!browser.isDisposed() && isUrlLoaded()) {
                            parent.shutdownNow();
                        }
                    }
                });
            }
        }

    }

    /**
     * Registered on the controller in setController. It turns controller events into UI-thread
     * work with asyncExec: selection events become workbench selection events, and model changes
     * may mark the editor dirty.
     */
    private class ModelHandler implements EditorModelListener, Runnable {

        /**
         * Resolved once, when init creates the handler, from the shell of the active workbench
         * window.
         */
        private final Display myDisplay = getWorkbench().getActiveWorkbenchWindow().getShell()
                .getDisplay();

        @Override
        public void onComponentSelectionChange(final ComponentSelectionEvent event) {
            myDisplay.asyncExec(new Runnable() {

                @Override
                public void run() {
                    final ComponentModel selected = event.getSelected();
                    // A null selected component becomes an empty selection, so listeners are told
                    // the selection was cleared rather than receiving nothing.
                    final StructuredSelection selection = (selected != null)
                            ? new StructuredSelection(selected) : StructuredSelection.EMPTY;
                    fireSelectionChanged(selection);
                }
            });
        }

        @Override
        public void onModelChanged(final EditorModelEvent event) {
            // The handler itself is the queued Runnable, so every model change schedules the same
            // run below.
            myDisplay.asyncExec(this);
        }

        @Override
        public void run() {
            // The flag is only ever set to true in this class, so once a change occurs while
            // saving is disallowed, isDirty keeps returning true.
            if (!LicenseChecker.getInstance().isSavingAllowed()) {
                isUnlicensedDirty = true;
                firePropertyChange(PROP_DIRTY);
            }
        }
    }

    /**
     * Added to the part service in init and removed in dispose. Only visibility matters here: if
     * the server is already running when the editor becomes visible, the controller is attached.
     * ServerHandler.serverStarted covers the opposite order.
     */
    private class PartHandler extends AbstractEditorPartListener {

        public PartHandler(final VaadinEditor editor) {
            super(editor);
        }

        @Override
        protected void editorClosed(final VaadinEditor editor) {
            // not used here
        }

        @Override
        protected void editorOpen(final VaadinEditor editor) {
            // not used here
        }

        @Override
        protected void editorVisible(final VaadinEditor editor) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    final EditorApplicationServer server = VaadinEditor.getServer(getEditorInput());
                    if (server.isRunning()) {
                        setController(VaadinEditor.getController(getEditorInput()));
                    }
                }
            });
        }
    }

    /**
     * Registered on the editor input's server in init, and removed in dispose only if the project
     * still exists.
     */
    private class ServerHandler implements ServerListener {

        @Override
        public void hostChanged() {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // After a host change, the URL for the current mode is rebuilt from the
                    // server, and the side views are enabled only in edit mode.
                    if (getUrl() != "about:blank" && getEditor().getProject().exists()) {
                        setUrl(getCurrentUrl());
                        setViewsEnabled(isInEditMode());
                    }
                }
            });
        }

        @Override
        public void serverStarted() {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // When the part is not visible yet, attaching waits for
                    // PartHandler.editorVisible.
                    if (partHandler.isPartVisible()) {
                        setController(VaadinEditor.getController(getEditorInput()));
                    }
                }
            });
        }
    }

    private static final Logger getLogger() {
        return Logger.getLogger(VaadinEditorPart.class.getCanonicalName());
    }

    /**
     * Null until createPartControl runs; it is the browser that the stack layout swaps in once the
     * page has loaded.
     */
    private Browser browser;
    private final VaadinEditor editor;
    /**
     * The last URL actually sent to the browser by setUrl; isUrlLoaded compares it with the
     * browser's own URL, and setUrl compares it to skip reloading the same address.
     */
    private String url;
    private final List<VaadinEditorListener> editorListeners = new ArrayList<>();
    private ToolBarExtension toolBarExtension;
    private CLabel loadingLabel;

    private final ProgressListener progressListener = new ProgressListener() {

        // Set by any changed event and cleared by completed, so a completed event with no changed
        // event before it is ignored.
        private boolean isStarted;

        @Override
        public void changed(final ProgressEvent event) {
            if (!isStarted) {
                isStarted = true;
            }
            // Only events with current == 0 are acted on. If total is also 0 the load counts as
            // finished at once (changed(0,0) leads to completed, which goes on because isStarted
            // was just set); any other total brings the loading label back to the top.
            if (event.current != 0) {
                return;
            }
            if (event.total == 0) {
                completed(event);
            } else if (!browser.isDisposed()) {
                // Show the loading label while the page loads
                stackLayout.topControl = loadingLabel;
                browser.getParent().layout();
            }
        }

        @Override
        public void completed(final ProgressEvent event) {
            if (!isStarted) {
                // Load was not started
                return;
            }
            // Cleared before checking, so a second completed event for the same load returns early
            // and cannot start a second DOM poll.
            isStarted = false;
            // check that the browser still shows our URL before waiting for
            // the widgetset
            if (isUrlLoaded()) {
                waitForDomLoad();
            }
        }
    };

    /**
     * Starts true, so the first updateUrl loads the editable URL rather than the preview URL.
     */
    private boolean inEditMode = true;
    private List<ISelectionChangedListener> selectionListeners = new ArrayList<>();
    private ModelHandler handler;
    private UndoActionHandler undoAction;
    private RedoActionHandler redoAction;
    /**
     * Created with the part so that init can register it and dispose can remove the same instance.
     */
    private ServerHandler serverHandler = new ServerHandler();
    private PartHandler partHandler;
    private IContextActivation contextActivation;
    private EditorToolBarController toolbarController;
    private EditorController controller;
    private CleanUpBrowserListener browserDisposeListener = new CleanUpBrowserListener();
    private StackLayout stackLayout;
    private ComponentPalette palette;
    /**
     * Created in initUndoRedo and shared by the undo and redo handlers and every operation added
     * through addUndoableOperation, so the global Undo and Redo actions see only this editor's
     * operations.
     */
    private IUndoContext undoContext;
    private PropertiesView properties;
    private HierarchyOutlineView hierarchy;
    private boolean isUnlicensedDirty;

    /**
     * Static, so every editor part hands the same provider to its controller. It converts between
     * byte arrays and UTF-8 text on the system clipboard, and uses syncExec so each caller blocks
     * until the UI thread has finished.
     */
    private static final ClipboardProvider CLIPBOARD = new ClipboardProvider() {
        // Created once when the class is initialised, bound to the default display.
        final Clipboard nativeClipboard = new Clipboard(Display.getDefault());
        final TextTransfer type = TextTransfer.getInstance();

        @Override
        public void getClipboardContent(final ClipBoardReadyListener listener) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    final String contents = (String) nativeClipboard.getContents(type);
                    // When the clipboard holds no text, null is passed on as null rather than as
                    // an empty byte array.
                    listener.contentReady(contents == null ? null : contents.getBytes(StandardCharsets.UTF_8));
                }
            });
        }

        @Override
        public void setClipboardContent(final byte[] data) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    nativeClipboard.setContents(new Object[] { new String(data, StandardCharsets.UTF_8) }, new Transfer[] { type });
                }
            });
        }
    };

    public VaadinEditorPart(final VaadinEditor vaadinEditor) {
        editor = vaadinEditor;
    }

    /**
     * The URL is reloaded only when leaving another mode, and setUrl itself skips an address that
     * has not changed. Mode listeners are notified on every call, even when the mode was already
     * edit.
     */
    public void activateEditMode() {
        if (!isInEditMode()) {
            inEditMode = true;
            setUrl(getContextUrl());
            setViewsEnabled(isInEditMode());
        }
        editor.setActiveEditor(editor.getVisualEditor());
        fireEditorModeChanged(VaadinEditorListener.EditorMode.EDIT);
    }

    /**
     * Unlike edit mode, setUrl is called every time; a repeated call is a no-op inside setUrl
     * because the URL is unchanged. The side views are disabled while previewing.
     */
    public void activatePreviewMode() {
        if (isInEditMode()) {
            inEditMode = false;
            setViewsEnabled(isInEditMode());
        }
        editor.setActiveEditor(editor.getVisualEditor());
        setUrl(getPreviewContextUrl());
        fireEditorModeChanged(VaadinEditorListener.EditorMode.PREVIEW);
    }

    /**
     * Leaves the browser's URL as it is and only makes the HTML editor active. Because inEditMode
     * becomes false, getCurrentUrl returns the preview URL while in source mode.
     */
    public void activateSourceMode() {
        if (isInEditMode()) {
            inEditMode = false;
            setViewsEnabled(isInEditMode());
        }
        editor.setActiveEditor(editor.getHtmlEditor());
        fireEditorModeChanged(VaadinEditorListener.EditorMode.SOURCE);
    }

    @Override
    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Adds a listener for changes to this view.
     *
     * @param listener
     */
    public void addVaadinEditorListener(final VaadinEditorListener listener) {
        editorListeners.add(listener);
    }

    @Override
    public void createPartControl(final Composite parent) {
        // Builds a title panel holding the toolbar, with a stack below it whose top control starts
        // as the loading label; only onEditorLoadedSuccessfully puts the browser on top.
        final TitlePanel composite = new TitlePanel(parent);
        toolBarExtension = new ToolBarExtension(composite, editor, true);
        toolBarExtension.setLayoutData(composite.getTitleLayoutData());

        final Composite stack = new Composite(composite, 4);
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);
        stack.setLayoutData(composite.getContentLayoutData());

        loadingLabel = new CLabel(stack, SWT.CENTER);
        loadingLabel.setText("Please wait, loading view...");
        loadingLabel.setLayoutData(composite.getContentLayoutData());

        stackLayout.topControl = loadingLabel;

        browser = createBrowser(stack);
        // The toolbar controller exists only when a browser was created; dispose disposes it.
        if (browser != null) {
            toolbarController = new EditorToolBarController(this, toolBarExtension);
        }
    }

    /**
     * Undoes what init and setController registered: controller listeners, the server listener
     * (only while the project exists), the designer context, the side pages and the part listener.
     * The toolbar is then released before super.dispose.
     */
    @Override
    public void dispose() {
        if (getController() != null) {
            getController().removeEditorModelListener(handler);
            getController().removeEditorActivatedListener(this);
        }
        if (getProject().exists()) {
            final EditorApplicationServer server = VaadinEditor.getServer(getEditorInput());
            server.removeServerListener(serverHandler);
        }
        deactivateDesignerContext();

        if (palette != null) {
            palette.dispose();
            palette = null;
        }
        if (hierarchy != null) {
            // The hierarchy's model listener is removed from the controller before the page is
            // disposed.
            if (getController() != null) {
                getController().removeEditorModelListener(hierarchy.getEditorModelListener());
            }
            hierarchy.dispose();
            hierarchy = null;
        }
        if (properties != null) {
            properties.dispose();
            properties = null;
        }

        getWorkbench().getActiveWorkbenchWindow().getPartService().removePartListener(partHandler);

        toolBarExtension.dispose();
        toolbarController.dispose();

        toolbarController = null;
        toolBarExtension = null;

        super.dispose();

    }

    @Override
    public void doSave(final IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    /**
     * Each page is created lazily once and then reused. The outline and properties pages also
     * become selection listeners so they follow fireSelectionChanged. While the loading label is
     * still on top, any page requested is disabled until a successful load enables it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Object getAdapter(final Class adapter) {
        if (adapter.equals(IContentOutlinePage.class)) {
            if (hierarchy == null) {
                hierarchy = new HierarchyOutlineView(this);
                addSelectionChangedListener(hierarchy);
                synchronized (this) {
                    // The hierarchy's model listener is attached here only if a controller has
                    // already been set when the page is created.
                    if (getController() != null) {
                        getController().addEditorModelListener(hierarchy.getEditorModelListener());
                    }
                }
            }
            if (!isBrowserVisible()) {
                setViewsEnabled(false);
            }
            return hierarchy;
        } else if (adapter.equals(IPropertySheetPage.class)) {
            if (properties == null) {
                properties = new PropertiesView(this);
                addSelectionChangedListener(properties);
            }
            if (!isBrowserVisible()) {
                setViewsEnabled(false);
            }
            return properties;
        } else if (adapter.equals(PalettePage.class)) {
            if (palette == null) {
                palette = new ComponentPalette(this);
            }
            if (!isBrowserVisible()) {
                setViewsEnabled(false);
            }
            return palette;
        }
        return super.getAdapter(adapter);
    }

    public EditorController getController() {
        return controller;
    }

    /**
     * Get the editor associated with this part
     * 
     * @return the editor
     */
    public VaadinEditor getEditor() {
        return editor;
    }

    @Override
    public FileEditorInput getEditorInput() {
        return (FileEditorInput) super.getEditorInput();
    }

    public String getExternalURL() {
        return getExternalContextUrl();
    }

    public String getPreviewUrl() {
        return getPreviewContextUrl();
    }

    public IProject getProject() {
        return editor.getProject();
    }

    @Override
    public ISelection getSelection() {
        // A new selection object is built on each call; it is empty when there is no controller or
        // no selected component.
        if ((getController() != null) && (getController().getSelectedComponent() != null)) {
            return new StructuredSelection(getController().getSelectedComponent());
        }
        return new StructuredSelection();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        // Site and input come first because getWorkbench and getEditorInput depend on them. The
        // controller is still null here, so setInput does not update the URL and the overridden
        // setPartName does nothing.
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        site.setSelectionProvider(this);
        initUndoRedo();
        partHandler = new PartHandler(editor);
        getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(partHandler);
        // Throws IllegalStateException if a context is already active, so init must not run twice
        // without dispose in between.
        activateDesignerContext();
        final EditorApplicationServer server = VaadinEditor.getServer(getEditorInput());
        server.addServerListener(serverHandler);
        // Created last; its display is resolved from the workbench window at this moment.
        handler = new ModelHandler();
    }

    @Override
    public boolean isDirty() {
        // Reports clean whenever saving is allowed; otherwise it returns the flag set by
        // ModelHandler.run.
        if (LicenseChecker.getInstance().isSavingAllowed()) {
            return false;
        }
        return isUnlicensedDirty;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    @Override
    public void onActivated() {
        // Called back by the controller; focusing is deferred to the UI thread through asyncExec.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                setFocus();
            }
        });

    }

    /**
     * Queue an action to happen at the UI thread on the next display loop
     *
     * @param operation
     */
    public void queueOperation(final AbstractUndoableOperation operation) {
        // The wrapped operation is added to the history asynchronously by addUndoableOperation,
        // tied to this editor's undo context.
        addUndoableOperation(new VaadinUndoableOperation(operation));
    }

    /**
     * Removes a listener for changes to this view
     *
     * @param listener
     */
    @Override
    public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    public void removeVaadinEditorListener(final VaadinEditorListener listener) {
        editorListeners.remove(listener);
    }

    public void setActions(final IActionBars actionBars) {
        // Uses the handlers made in initUndoRedo, so this must be called after init.
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
    }

    /**
     * Gives focus to the browser.
     */
    @Override
    public void setFocus() {
        // ignore if the focus target is already disposed
        if ((browser != null) && !browser.isDisposed()) {
            browser.setFocus();
        }
    }

    @Override
    public void setInput(final IEditorInput input) {
        // When the input changes after a controller is attached, the design name and URL are
        // recomputed; before that, setController performs the same update.
        super.setInput(input);
        if (getController() != null) {
            updateUrl();
        }
    }

    @Override
    public void setSelection(final ISelection selection) {
        // Non-structured selections are ignored. A first element that is not a ComponentModel, or
        // an empty selection, clears the controller's selection. A controller must already be set.
        if (selection instanceof StructuredSelection) {
            if (((StructuredSelection) selection).getFirstElement() instanceof ComponentModel) {
                getController().setSelectedComponent(
                        (ComponentModel) ((StructuredSelection) selection).getFirstElement());
            } else {
                getController().setSelectedComponent(null);
            }
        }
    }

    protected IOperationHistory getOperationHistory() {
        final IWorkbench workbench = getWorkbench();
        return workbench.getOperationSupport()
                .getOperationHistory();
    }

    protected IWorkbench getWorkbench() {
        return getSite().getWorkbenchWindow().getWorkbench();
    }

    @Override
    protected void setPartName(final String partName) {
        if (getController() != null) {
            // Takes the design name from the current part name rather than from the argument,
            // cutting it at the first dot: "MyDesign.html" becomes "MyDesign".
            getController().setDesignName(getPartName().split("\\.")[0]);
        }
    }

    void activateDesignerContext() {
        // Only one activation is tracked; deactivateDesignerContext must clear it before another
        // activation is allowed.
        if (contextActivation == null) {
            contextActivation = VisualDesignerPluginUtil.activateDesignerContext(getSite());
        } else {
            throw new IllegalStateException("The context is already active.");
        }
    }

    void addUndoableOperation(final AbstractOperation operation) {
        final Display display = Display.getDefault();
        // Context and history are added later on the UI thread, so the operation shows up in the
        // undo history only after the display loop has run it.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                operation.addContext(getUndoContext());
                getOperationHistory().add(operation);
            }
        });
    }

    void deactivateDesignerContext() {
        VisualDesignerPluginUtil.deactivateContext(contextActivation);
        contextActivation = null;
    }

    void fireEditorModeChanged(final VaadinEditorListener.EditorMode mode) {
        for (final VaadinEditorListener listener : editorListeners) {
            listener.onEditorModeChanged(mode);
        }
    }

    void fireEditorModelChanged(final EditorModelChangeEvent event) {
        for (final VaadinEditorListener listener : editorListeners) {
            listener.onEditorModelChanged(event);
        }
    }

    ClipboardProvider getClipboard() {
        return CLIPBOARD;
    }

    IUndoContext getUndoContext() {
        return undoContext;
    }

    /**
     * Copies the first proxy entry configured for the current URL into the network.proxy_host and
     * network.proxy_port system properties; createBrowser calls this before the browser exists. If
     * no proxy applies, nothing is set.
     */
    private void configureLinuxProxySettings() {
        try {
            final IProxyData[] proxyDatas = VisualDesignerPluginUtil
                    .getProxyData(new URI(getCurrentUrl()));
            if (proxyDatas.length > 0) {
                final IProxyData data = proxyDatas[0];
                System.setProperty("network.proxy_host", data.getHost());
                System.setProperty("network.proxy_port", String.valueOf(data.getPort()));
            }
        } catch (final URISyntaxException e) {
            getLogger().log(Level.WARNING,
                    "Failed to retrive current url. Url was " + getCurrentUrl(), e);
        }
    }

    /**
     * Create a browser instance to show GWT app on this page.
     */
    private Browser createBrowser(final Composite container) {

        if (VisualDesignerPluginUtil.isUnix()) {
            configureLinuxProxySettings();
        }
        // Stays null when the project is not a Vaadin project or the lookup fails, and in that
        // case the recommended-version warning is skipped.
        VaadinVersion version = null;
        if (VisualDesignerPluginUtil.isVaadinProject(getProject())) {
            try {
                version = VisualDesignerPluginUtil.getVaadinLibraryVersion(getProject());
            } catch (final CoreException e) {
                getLogger().log(Level.WARNING, "Failed to retrieve Vaadin version", e);
            }
        }

        // Environment warnings appear only while the project's preference allows them; the
        // "showBrowserErrors" key passed to each dialog belongs to the hide option the dialog
        // offers.
        if (VisualDesignerPreferences.get().isBrowserErrorsVisible(getProject())) {
            if (!BrowserUtil.isBrowserSupported()) {
                // Display info that there might be missing dependencies
                if (BrowserUtil.getBrowserStatus() == 2) {
                    VisualDesignerPluginUtil.displayError(getProject(),
                            Messages.No_browser_backend_found, null, getSite().getShell(),
                            "Hide these messages in the future", false, "showBrowserErrors");
                } else if (BrowserUtil.isIE()) {
                    // Display a note about the unsupported browser
                    VisualDesignerPluginUtil.displayError(getProject(),
                            Messages.Editor_browser_ie_error, null, getSite().getShell(),
                            "Hide these messages in the future", false, "showBrowserErrors");

                }
            } else if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8)
                    && !SystemUtils.JAVA_VM_NAME.startsWith("OpenJDK")) {
                if (version != null && version.isLessThanRecommended()) {
                    final String message = version.getVaadinVersionWarningMessage();
                    VisualDesignerPluginUtil.displayError(getProject(), message, null,
                            getSite().getShell(), "Hide these messages in the future", false, "showBrowserErrors");
                }
            } else {
                // Unsupported Java runtime
                VisualDesignerPluginUtil.displayError(getProject(),
                        Messages.JDK_version_unsupported + " ("
                                + SystemUtils.JAVA_VERSION + ")",
                        null, getSite().getShell(), "Hide these messages in the future",
                        false, "showBrowserErrors");
            }
        }

        browser = new Browser(container, SWT.NONE);

        FakeComposite.injectAsyncDispatcher(container);

        // Key presses and releases in the browser are re-sent as KeyDown/KeyUp events to the
        // parent composite, so key listeners on the container also see keystrokes typed into the
        // page.
        browser.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                final Event event = new Event();
                event.type = SWT.KeyDown;
                event.keyCode = e.keyCode;
                event.character = e.character;
                browser.getParent().notifyListeners(event.type, event);
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                final Event event = new Event();
                event.type = SWT.KeyUp;
                event.keyCode = e.keyCode;
                event.character = e.character;
                browser.getParent().notifyListeners(event.type, event);
            }
        });

        browser.addProgressListener(progressListener);
        browser.addMenuDetectListener(new MenuDetectListener() {

            @Override
            public void menuDetected(final MenuDetectEvent event) {
                // Setting doit to false suppresses the browser's native context menu.
                event.doit = false;
            }
        });
        // The cleanup listener runs when the browser is disposed; see CleanUpBrowserListener.
        browser.addDisposeListener(browserDisposeListener);

        return browser;
    }

    private void fireSelectionChanged(final StructuredSelection selection) {
        // A non-empty selection whose first element is not a ComponentModel is dropped; empty
        // selections still reach listeners so they can clear their state.
        if (!selection.isEmpty() && !(selection.getFirstElement() instanceof ComponentModel)) {
            return;
        }
        for (final ISelectionChangedListener listener : selectionListeners) {
            listener.selectionChanged(new SelectionChangedEvent(this, selection));
        }
    }

    private String getContextPath() {
        return VaadinEditor.getContextPath(getEditorInput());
    }

    private String getContextUrl() {
        return editor.getServer().getEditableServerUrl(getContextPath());
    }

    /**
     * Edit mode yields the editable URL; preview and source mode both yield the preview URL.
     */
    private String getCurrentUrl() {
        if (inEditMode) {
            return getContextUrl();
        }
        return getPreviewContextUrl();
    }

    private String getExternalContextUrl() {
        return editor.getServer().getExternalServerUrl(getContextPath());
    }

    private String getPreviewContextUrl() {
        return editor.getServer().getPreviewServerUrl(getContextPath());
    }

    private void initUndoRedo() {
        undoContext = new ObjectUndoContext(this);
        undoAction = new UndoActionHandler(getSite(), undoContext);
        redoAction = new RedoActionHandler(getSite(), undoContext);
    }

    private boolean isBrowserVisible() {
        // True only after onEditorLoadedSuccessfully has swapped the browser in; until then
        // getAdapter keeps the side views disabled.
        if (stackLayout.topControl == browser) {
            return true;
        }
        return false;
    }

    private boolean isPageAvailable(final Page page) {
        // A page counts as available only once its control exists and is not disposed, so
        // setViewsEnabled skips pages the workbench has not shown yet.
        if ((page != null) && (page.getControl() != null) && !page.getControl().isDisposed()) {
            return true;
        }
        return false;
    }

    private void onEditorFailedToLoad(final EditorLoadFailReason reason) {
        // Called from the checker's pool thread. The license check runs there, and widget work is
        // queued to the UI thread.
        final List<String> licenseCheckMetadata = new LinkedList<String>();
        licenseCheckMetadata.add("Editor failed to load: " + reason);
        getEditor().checkLicense(licenseCheckMetadata);

        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // The progress listener is removed before loading about:blank, so the blank page
                // does not start a DOM wait; the loading label stays on top and now shows the
                // failure text.
                if (!browser.isDisposed() && !loadingLabel.isDisposed()) {
                    browser.removeProgressListener(progressListener);
                    browser.setUrl("about:blank");
                    loadingLabel.setText(Messages.View_Fail_Load);
                    VisualDesignerPluginUtil.displayError(Messages.Browser_Fail_Load,
                            null, getSite().getShell());
                }
            }
        });
    }

    /**
     * Runs inside DomLoadChecker's syncExec, so it is already on the UI thread. In preview mode
     * the views remain disabled, because setViewsEnabled receives isInEditMode.
     */
    private void onEditorLoadedSuccessfully() {
        getEditor().checkLicense();

        stackLayout.topControl = browser;
        browser.getParent().layout();

        if (isPageAvailable(hierarchy)) {
            hierarchy.refresh();
        }

        setViewsEnabled(isInEditMode());
    }

    /**
     * Attaches the controller once and throws if one is already set. Wiring happens before
     * updateUrl starts the page load, and listeners are notified last; an exception from them is
     * shown as an error dialog instead of escaping the asyncExec runnable that called this.
     */
    private void setController(final EditorController controller) {
        if (getController() != null) {
            throw new IllegalArgumentException("Controller can be set only once.");
        }
        this.controller = controller;
        controller.addEditorModelListener(handler);
        controller.addEditorActivatedListener(this);
        controller.setClipboardProvider(getClipboard());

        final UndoableOperationManager operationManager = new UndoableOperationManager(controller);
        operationManager.setDelegate(this);

        updateUrl();

        try {
            fireEditorModelChanged(new EditorModelChangeEvent(this, controller, null));
        } catch (final Exception ex) {
            VisualDesignerPluginUtil.displayError("Unexpected error " + ex.getMessage(), ex, getSite().getShell());
        }
    }

    private void setUrl(final String url) {
        final String oldUrl = this.url;
        // Null is rejected even when no browser exists.
        if (url == null) {
            throw new IllegalArgumentException("url can't be null.");
        }
        // An unchanged URL causes no reload, no new poll and no "url" property event, so repeated
        // mode switches to the same address are cheap. Each real change starts its own
        // BrowserLoadChecker.
        if ((browser != null) && !url.equals(oldUrl)) {
            this.url = url;
            browser.setUrl(url);
            waitForBrowserLoad();
            firePartPropertyChanged("url", oldUrl, url);
        }
    }

    private void setViewsEnabled(final boolean enable) {
        // Each page is updated only if its control is available; pages not yet created stay
        // untouched until getAdapter creates them.
        if (isPageAvailable(hierarchy)) {
            hierarchy.setEnabled(enable);
        }
        if (isPageAvailable(palette)) {
            palette.setEnabled(enable);
        }
        if (isPageAvailable(properties)) {
            properties.setEnabled(enable);
        }
    }

    private void updateUrl() {
        final String partName = editor.getPartName();
        // The editor's part name must contain a dot; the design name is the text before the first
        // one, for example "Main.html" gives "Main".
        getController().setDesignName(partName.substring(0, partName.indexOf('.')));
        setUrl(getCurrentUrl());
    }

    /**
     * Starts check method which waits DOM object load completed.
     */
    private void waitForDomLoad() {
        // Each completed load gets its own single-thread scheduler: the first check runs
        // immediately, then one every second until the checker shuts the scheduler down.
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        service.scheduleAtFixedRate(new DomLoadChecker(service), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts check method which waits browser accept a load and URL matches. If
     * this won't happen in time, this will open about:blank.
     */
    private void waitForBrowserLoad() {
        // Started by each real URL change in setUrl; timing and shutdown follow the same pattern
        // as waitForDomLoad.
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        service.scheduleAtFixedRate(new BrowserLoadChecker(service), 0, 1, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unused")
    private SelectionService getSelectionService() {
        return getSite().getService(SelectionService.class);
    }

    private boolean isWidgetSetLoaded() {
        // Returns false until the page defines the widgetset object on window, then returns that
        // object's succeeded flag; the result is cast to Boolean.
        return (Boolean) browser.evaluate("return window.hasOwnProperty('com_vaadin_designer_VisualDesignerApplicationWidgetset') ? window.com_vaadin_designer_VisualDesignerApplicationWidgetset.succeeded : false");
    }

    private boolean isUrlLoaded() {
        // Null-safe: before any setUrl the stored URL is null, and it matches only a browser URL
        // that is also null.
        return Objects.equals(getUrl(), browser.getUrl());
    }

}
