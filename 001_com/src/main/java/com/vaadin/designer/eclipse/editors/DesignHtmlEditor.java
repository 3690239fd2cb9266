/*
 * Shows a design's HTML source and keeps it in step with an EditorController model in both
 * directions. Text edits reach DocumentHandler, which stamps each change with a fresh token and
 * schedules a ModelUpdater one second later; only the updater still holding the latest token
 * parses the text and replaces the controller's root, with the model listener removed so the
 * change is not echoed back. Model and property events reach ModelHandler, which queues
 * updateTextFromController on the UI thread; that method regenerates HTML and sets it into the
 * document with every registered document listener detached, so the write does not schedule a
 * reparse. DocumentListenersRegistry records which listeners this class attached to each document
 * so they can be detached and reattached together. The controller arrives later, through
 * PartHandler when the parent editor opens, and license events refresh the editor's state.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.licensing.LicenseCheckedListener;
import com.vaadin.designer.eclipse.licensing.LicenseChecker;
import com.vaadin.designer.eclipse.util.TitlePanel;
import com.vaadin.designer.eclipse.util.ToolBarExtension;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.DesignConverterUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelAdapter;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorPropertyEvent;
import com.vaadin.designer.model.EditorPropertyListener;
import com.vaadin.tools.CvalChecker;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.IEncodingSupport;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * HTML source editor. Changing the source will update the design model, and
 * changes in the design model update the html source.
 * 
 * @see com.vaadin.designer.model.EditorModelEvent
 * 
 */
public class DesignHtmlEditor extends StructuredTextEditor {
    /**
     * Constructor
     * 
     * @param editor
     *            parent editor
     */
    public DesignHtmlEditor(VaadinEditor editor) {
        // Held weakly, so each use reads editor.get() and must handle a null result.
        this.editor = new WeakReference<>(editor);
    }

    /**
     * Identifier of this editor type.
     */
    public static final Object ID = DesignHtmlEditor.class;

    private PartHandler partHandler;
    private final WeakReference<VaadinEditor> editor;
    private EditorToolBarController toolbarController;
    private ToolBarExtension toolBarExtension;
    /**
     * Null until setController is called, normally from PartHandler.editorOpen once the parent
     * editor is open.
     */
    private EditorController controller;
    private final LicenseCheckedListener licenseHandler = new EditorLicenseCheckedListener();
    /**
     * Not final because dispose clears it after shutting down its executor.
     */
    private DocumentHandler documentListener = new DocumentHandler();
    private final ModelHandler modelListener = new ModelHandler();

    @Override
    public void createPartControl(Composite parent) {
        VaadinEditor vaadinEditor = editor.get();
        // Without the parent editor no controls are built, not even the text control from the
        // superclass.
        if (vaadinEditor == null) {
            return;
        }
        // The toolbar is added to the panel before super.createPartControl, so it becomes child 0
        // and the text control child 1.
        TitlePanel composite = new TitlePanel(parent);
        toolBarExtension = new ToolBarExtension(composite, editor.get(), true);
        toolBarExtension.setLayoutData(composite.getTitleLayoutData());
        super.createPartControl(composite);

        // Relies on the child order set up above; creating other children before
        // super.createPartControl would shift this index.
        Control textEditor = composite.getChildren()[1];
        textEditor.setLayoutData(composite.getContentLayoutData());

        // The toolbar controller exists only when the parent has a visual editor, which is why
        // dispose checks it for null.
        VaadinEditorPart visualEditor = vaadinEditor.getVisualEditor();
        if (visualEditor != null) {
            toolbarController = new EditorToolBarController(visualEditor,
                    toolBarExtension);
        }

        // Registered through the registry rather than directly, so updateTextFromController can
        // detach and restore it around its own writes.
        DocumentListenersRegistry.instance.addListener(getTextViewer()
                .getDocument(), documentListener);

        ensureEncoding();
    }

    @Override
    public void dispose() {
        controller.removeEditorModelListener(modelListener);
        controller.getProperties().removeEditorPropertyListener(modelListener);

        LicenseChecker.getInstance().removeLicenseCheckedListener(
                licenseHandler);
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .removePartListener(partHandler);
        toolBarExtension.dispose();
        if (toolbarController != null) {
            toolbarController.dispose();
        }
        toolbarController = null;
        toolBarExtension = null;
        super.dispose();
        // shutdownNow drops ModelUpdater tasks still waiting in the one-second delay.
        documentListener.service.shutdownNow();
        documentListener = null;
    }

    public EditorController getController() {
        return controller;
    }

    @Override
    public FileEditorInput getEditorInput() {
        return (FileEditorInput) super.getEditorInput();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        super.init(site, input);

        LicenseChecker.getInstance().addLicenseCheckedListener(licenseHandler);
        partHandler = new PartHandler(editor.get());
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .addPartListener(partHandler);
    }

    @Override
    public boolean isEditable() {
        // Text is editable only when the base editor allows it and the license currently allows
        // saving.
        if (super.isEditable() && LicenseChecker.getInstance().isSavingAllowed()) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setController(EditorController controller) {
        // Passing the current controller again throws; with no controller set yet, passing null
        // also throws because null equals null.
        if (this.controller == controller) {
            throw new RuntimeException("Controller can be set only once.");
        }
        // A different controller replaces the old one, so listeners move from the old controller
        // to the new one.
        if (this.controller != null) {
            this.controller.removeEditorModelListener(modelListener);
            this.controller.getProperties().removeEditorPropertyListener(
                    modelListener);
        }
        this.controller = controller;
        if (this.controller != null) {
            this.controller.addEditorModelListener(modelListener);
            this.controller.getProperties().addEditorPropertyListener(
                    modelListener);
        }
        // Pushes the new model's HTML into the text right away instead of waiting for a model
        // event.
        updateTextFromController();
    }

    public void updateTextFromController() {
        // When saving is not allowed the text is left untouched, so model changes do not reach the
        // source.
        if (this.controller != null && LicenseChecker.getInstance().isSavingAllowed()) {
            try {
                String html = DesignConverterUtil.toHtml(
                        this.controller.getRoot(), controller);
                // A null result from the converter is replaced by the Blank.html template read as
                // UTF-8.
                if (html == null) {
                    html = IOUtils.toString(
                            VisualDesignerPluginUtil
                                    .getHtmlTemplateStream("Blank.html"),
                            StandardCharsets.UTF_8);
                }
                StructuredTextViewer vieawer = getTextViewer();
                if (vieawer != null) {
                    IDocument document = vieawer.getDocument();
                    // Equal text is not written again, so a model event that changes nothing
                    // leaves the document as it is.
                    if (html != null && document != null
                            && !html.equals(document.get())) {
                        try {
                            // Every listener the registry knows for this document is detached, so
                            // document.set does not reach DocumentHandler and schedule a reparse
                            // of text that came from the model.
                            DocumentListenersRegistry.instance
                                    .removeListeners(document);
                            document.set(html);
                        }
                        finally {
                            // In a finally block so the listeners come back even if document.set
                            // throws.
                            DocumentListenersRegistry.instance
                                    .addListeners(document);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Failures are reported against the parent's project; if the parent is gone the
                // exception is dropped.
                VaadinEditor vaadinEditor = editor.get();
                if (vaadinEditor != null) {
                    VisualDesignerPluginUtil.handleBackgroundException(
                            vaadinEditor.getProject(), IStatus.ERROR,
                            "Failed to update html from model", e);
                }
            }
        }
    }

    @Override
    protected StructuredTextViewer createStructedTextViewer(Composite parent,
            IVerticalRuler ruler, int styles) {
        StructuredTextViewer viewer = super.createStructedTextViewer(parent,
                ruler, styles);
        // Lets the editor detach its document listener when the viewer's input is cleared.
        viewer.addTextInputListener(new TextInputHandler());
        return viewer;
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        // The viewer object is captured before super.doSetInput; afterwards getDocument returns
        // the new input's document, so the listener moves from the old document to the new one.
        StructuredTextViewer viewer = getTextViewer();
        if (viewer != null) {
            DocumentListenersRegistry.instance.removeListener(
                    viewer.getDocument(), documentListener);
        }

        super.doSetInput(input);

        if (viewer != null) {
            DocumentListenersRegistry.instance.addListener(
                    viewer.getDocument(), documentListener);
        }
    }

    private void ensureEncoding() {
        // Checks that the editor's document encoding is UTF-8 and, if not, switches it or asks the
        // user.
        IEncodingSupport encoding = getAdapter(IEncodingSupport.class);
        if (encoding == null) {
            getLogger().severe("Editor doesn't contain encoding support");
            return;
        }
        // Compared by charset name, so an encoding reported under a different alias of UTF-8 still
        // counts as a mismatch.
        String utf8Encoding = StandardCharsets.UTF_8.name();
        if (!utf8Encoding.equals(encoding.getEncoding())) {
            VisualDesignerPreferences preferences = VisualDesignerPreferences
                    .get();
            if (preferences == null) {
                getLogger().severe("No preferences was found");
                return;
            }
            VaadinEditor vaadinEditor = editor.get();
            if (vaadinEditor == null) {
                getLogger().severe("No editor was found");
                return;
            }
            // A stored per-project choice skips the dialog and switches straight to UTF-8.
            boolean alwaysUtf8Encoding = preferences
                    .alwaysUseUtf8Encoding(vaadinEditor.getProject());
            if (alwaysUtf8Encoding) {
                encoding.setEncoding(utf8Encoding);
                return;
            }
            IWorkbench workbench = PlatformUI.getWorkbench();
            // Without a workbench no dialog can be shown, so UTF-8 is set without asking.
            if (workbench == null) {
                encoding.setEncoding(utf8Encoding);
                return;
            }
            // The remember toggle starts checked, so a plain Yes stores the choice for the project
            // unless the user clears it.
            MessageDialogWithToggle dialog = MessageDialogWithToggle
                    .openYesNoCancelQuestion(workbench
                            .getActiveWorkbenchWindow().getShell(),
                            Messages.Editor_change_encoding_title,
                            Messages.Editor_change_encoding_message,
                            Messages.Editor_change_encoding_remember_option,
                            true, null, null);
            // Only a Yes answer sets UTF-8 and stores the remember toggle for the project; other
            // answers leave it without change.
            if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                encoding.setEncoding(utf8Encoding);
                preferences.setAlwaysUseUtf8Encoding(vaadinEditor.getProject(),
                        dialog.getToggleState());
            }
        }

    }

    private static Logger getLogger() {
        return Logger.getLogger(DesignHtmlEditor.class.getName());
    }

    private final class EditorLicenseCheckedListener implements
            LicenseCheckedListener {

        @Override
        public void licenseChecked(CvalChecker.CvalInfo license) {
            // The license callback may run off the UI thread; asyncExec moves updateState onto the
            // display thread, where isEditable is read again with the new license state.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    updateState(getEditorInput());
                }
            });
        }
    }

    private class PartHandler extends AbstractEditorPartListener {

        public PartHandler(VaadinEditor vaadinEditor) {
            super(vaadinEditor);
        }

        @Override
        protected void editorClosed(VaadinEditor editor) {
            // do nothing
        }

        @Override
        protected void editorOpen(VaadinEditor editor) {
            // Looks up the controller by this editor's input; if the lookup returns the controller
            // already set, setController throws.
            setController(VaadinEditor.getController(getEditorInput()));
        }

    }

    private class TextInputHandler implements ITextInputListener {

        @Override
        public void inputDocumentAboutToBeChanged(IDocument oldInput,
                IDocument newInput) {
            // A null new input means the viewer is losing its document, so both the document
            // listener and this input listener are removed.
            if (newInput == null) {
                DocumentListenersRegistry.instance.removeListener(
                        getTextViewer().getDocument(), documentListener);
                getTextViewer().removeTextInputListener(this);
            }
        }

        @Override
        public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
            // nothing
        }

    }
    
    /**
     * One instance listens to both model and property events and serves as its own Runnable.
     */
    private class ModelHandler extends EditorModelAdapter implements
            EditorPropertyListener, Runnable {

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            update();
        }

        @Override
        public void onModelChanged(EditorModelEvent event) {
            update();
        }

        private void update() {
            // Events may arrive on any thread, so the text update is queued on the display thread;
            // each event queues its own run, and a repeated run costs little when the text is
            // already equal.
            Display.getDefault().asyncExec(this);
        }

        @Override
        public void run() {
            updateTextFromController();
        }
    }

    /**
     * Carries the token captured at one document change; it acts only if no later change has
     * replaced that token.
     */
    private class ModelUpdater implements Runnable {
        ModelUpdater(Object serialVersion,
                AtomicReference<Object> verificationSerial, TextViewer viewer,
                Display display) {
            mySerialVersion = serialVersion;
            myVerification = verificationSerial;
            myViewer = viewer;
            myDisplay = display;
        }

        @Override
        public void run() {
            // Tokens are compared by identity. Example: edits at 0s and 0.5s store tokens A and B;
            // the task for A runs at 1s, sees B and returns, and the task for B parses at 1.5s.
            if (myVerification.get() != mySerialVersion) {
                return;
            }
            // The scheduled run happens on the executor thread, where Display.getCurrent is null,
            // so the task posts itself to the display and checks the token again there; an edit
            // made in between still cancels it.
            if (Display.getCurrent() == null) {
                myDisplay.asyncExec(this);
            }
            else {
                assert Display.getCurrent() != null;
                EditorController controller = getController();
                ComponentModel rootModel = DesignConverterUtil.parseHtml(
                        myViewer.getDocument().get(), controller);
                // When parsing yields null the model keeps its current root.
                if (rootModel != null) {
                    // Only the model listener is removed, so setRoot does not make ModelHandler
                    // rewrite the text the user is typing; property events still reach
                    // ModelHandler.
                    controller.removeEditorModelListener(modelListener);
                    try {
                        controller.setRoot(rootModel);
                    }
                    finally {
                        controller.addEditorModelListener(modelListener);
                    }
                }

            }
        }

        private final Object mySerialVersion;
        private final AtomicReference<Object> myVerification;
        private final TextViewer myViewer;
        private final Display myDisplay;
    }

    private class DocumentHandler implements IDocumentListener {
        DocumentHandler() {
            // A single scheduler thread per editor runs the delayed updaters; dispose shuts it
            // down.
            service = Executors.newScheduledThreadPool(1);
        }

        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
            // nothing
        }

        @Override
        public void documentChanged(DocumentEvent event) {
            // A new Object is a unique token; storing it makes every earlier pending updater
            // stale.
            Object serialVersion = new Object();
            mySerialVersion.set(serialVersion);
            // The one-second delay debounces typing, so a burst of edits leads to a single parse.
            service.schedule(
                    new ModelUpdater(serialVersion, mySerialVersion,
                            getTextViewer(), getTextViewer().getControl()
                                    .getDisplay()), 1, TimeUnit.SECONDS);
        }

        private final AtomicReference<Object> mySerialVersion = new AtomicReference<>();
        private final ScheduledExecutorService service;
    }


    private static class DocumentListenersRegistry {
        /**
         * Static, so one registry is shared by every instance of this editor, keyed by document.
         */
        private static final DocumentListenersRegistry instance = new DocumentListenersRegistry();

        /**
         * Maps each document to the listeners this class attached through addListener, in the
         * order they were added.
         */
        private Map<IDocument, Collection<IDocumentListener>> documentListeners = 
                new HashMap<IDocument, Collection<IDocumentListener>>();

        public void addListener(IDocument document,
                IDocumentListener listener) {
            if (document == null) {
                return;
            }
            // The listener is attached even if it is already recorded, so adding it twice records
            // it twice and attaches it twice.
            document.addDocumentListener(listener);
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection == null) {
                collection = new ArrayList<IDocumentListener>(1);
                documentListeners.put(document, collection);
            }
            collection.add(listener);
        }

        /**
         * Reattaches every recorded listener without changing the map; meant to follow
         * removeListeners.
         */
        public void addListeners(IDocument document) {
            if (document == null) {
                return;
            }
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection == null) {
                return;
            }
            for (IDocumentListener listener : collection) {
                document.addDocumentListener(listener);
            }
        }

        public void removeListener(IDocument document,
                IDocumentListener listener) {
            if (document == null) {
                return;
            }
            document.removeDocumentListener(listener);
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection != null) {
                collection.remove(listener);
                // An emptied collection is dropped, so the map stops holding the document once
                // none of its listeners remain.
                if (collection.isEmpty()) {
                    documentListeners.remove(document);
                }
            }
        }

        /**
         * Detaches the recorded listeners but keeps the records, so addListeners can restore
         * exactly the same set.
         */
        public void removeListeners(IDocument document) {
            if (document == null) {
                return;
            }
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection == null) {
                return;
            }
            for (IDocumentListener listener : collection) {
                document.removeDocumentListener(listener);
            }
        }
    }

}
