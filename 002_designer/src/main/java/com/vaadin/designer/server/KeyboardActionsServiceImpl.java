/*
 * Runs delete, cut, copy and paste on the design model for the component selected in the editor.
 * Each action reads the selection from the SelectionService and the model from the ModelService,
 * both looked up under this service's factory id, and then changes the model through Remove or
 * Add. Copy and cut put the component's HTML snippet on the clipboard service as UTF-8 bytes.
 * Paste reads those bytes back, splits them into snippet roots and adds each one into the selected
 * component or, when nothing is selected and the design is empty, as the design root. Model
 * failures are logged and never rethrown to the caller.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Remove;
import com.vaadin.designer.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ClipboardService;
import com.vaadin.designer.services.KeyboardActionsService;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer.services.model.InvalidHierarchyChangeException;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.model.TargetPosition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * serverside implementation
 */
@SuppressWarnings("serial")
public class KeyboardActionsServiceImpl extends AbstractService
        implements KeyboardActionsService {

    private static final Logger LOGGER = Logger
            .getLogger(KeyboardActionsServiceImpl.class.getName());

    @Override
    public boolean canDelete() {
        // True only when there is a selection and its id still resolves to a component in the
        // model, so a selection left behind after its component was removed disables the action.
        return hasSelectionAndComponentExists();
    }

    @Override
    public void delete() {
        DesignComponentId componentId = getSelectedComponentId();

        // The id is null both when the selection service has no selection and when the selection
        // holds no id.
        if (componentId == null) {
            LOGGER.info("No selection, can not delete");
            return;
        }

        try {
            // A failed removal is logged at SEVERE and swallowed, so the caller gets no signal
            // that nothing changed.
            Remove.invoke(getDesignModel(), componentId);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to remove component.", e);
        }
    }

    @Override
    public boolean canCut() {
        return hasSelectionAndComponentExists();
    }

    @Override
    public void cut() {
        DesignComponentId componentId = getSelectedComponentId();

        if (componentId == null) {
            LOGGER.info("No selection, can not cut");
            return;
        }

        // The clipboard is filled before Remove takes the component out of the model; if Remove
        // then fails, the copy stays on the clipboard and the component stays in the design.
        copyToClipboard(componentId);
        try {
            Remove.invoke(getDesignModel(), componentId);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE,
                    "Impossible to delete component while performing cut operation",
                    e);
        }
    }

    @Override
    public boolean canCopy() {
        return hasSelectionAndComponentExists();
    }

    @Override
    public void copy() {
        DesignComponentId componentId = getSelectedComponentId();

        if (componentId == null) {
            LOGGER.info("No selection, can not copy");
            return;
        }

        copyToClipboard(componentId);

    }

    private void copyToClipboard(DesignComponentId componentId) {
        String htmlSnippet = ModelUtil.getHTMLSnippet(componentId);
        // Encoded as UTF-8, the same charset paste uses to decode, so non-ASCII text survives the
        // round trip.
        getClipboard()
                .setClipboardContent(htmlSnippet.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean canPaste() {
        // With no selection, paste is still offered and doPaste decides whether a root paste is
        // possible. A selection whose component no longer exists blocks paste.
        if (getClipboardContents() != null
                && (!hasSelection() || selectedComponentExists())) {
            return true;
        }

        return false;
    }

    @Override
    public void paste() {

        byte[] bytesOnClipboard = getClipboardContents();

        if (bytesOnClipboard == null) {
            LOGGER.info("No clipboard contents, can not paste");
            return;
        }

        String html = new String(bytesOnClipboard, StandardCharsets.UTF_8);
        // The clipboard can hold several top-level elements; each is pasted on its own, in order,
        // against the same current selection.
        List<String> snippetRoots = HtmlDocumentFormatter
                .getSnippetRoots(html);

        for (String rootHtml : snippetRoots) {

            doPaste(rootHtml);
        }

    }

    private byte[] getClipboardContents() {
        // The value is read right after getClipboardContent returns, so it is only seen if the
        // listener was called before that return; otherwise this yields null, the same as an empty
        // clipboard.
        final MutableObject<byte[]> contents = new MutableObject<>();
        getClipboard().getClipboardContent(new ClipBoardReadyListener() {
            @Override
            public void contentReady(byte[] bytesOnClipboard) {
                contents.setValue(bytesOnClipboard);
            }
        });

        return contents.getValue();
    }

    private void doPaste(String rootHtml) {

        DesignComponentId targetId = getSelectedComponentId();

        // Without a selection the only possible target is the design root itself.
        if (targetId == null) {
            // if no selection but there is already a root component in design,
            // we shouldn't allow to continue, regardless of target object
            DesignComponentId root = ModelUtil.getRoot(getDesignModel());

            // Example: an empty design and a valid snippet go to doPasteToRoot; a design that
            // already has a root, or an invalid snippet, is only logged.
            if (root == null
                    && HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {
                // paste to root
                doPasteToRoot(rootHtml);
            } else {
                LOGGER.log(Level.INFO,
                        "No component selected, unable to do paste");
            }
        } else {

            doPasteToTarget(rootHtml, targetId);
        }
    }

    private void doPasteToTarget(String rootHtml, DesignComponentId targetId) {

        // An invalid snippet is skipped here without any log entry.
        if (HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {

            try (InputStream design = new ByteArrayInputStream(
                    rootHtml.getBytes(StandardCharsets.UTF_8));) {
                // The snippet is parsed only to read its root component's class name; Add receives
                // the raw HTML.
                VaadinDesignModelSource source = new VaadinDesignModelSource(
                        getFactoryId(), design, false);
                DesignModel model = getDesignModel();

                // A null component id marks a new component. With TO, the snippet goes inside the
                // target if it is a core component that can have children; otherwise it goes into
                // the target's parent right after it. Example: a leaf at index 2 in a parent with
                // 5 children gives index 3, and a leaf that is the last child gives -1, meaning
                // append. The constructor throws InvalidHierarchyChangeException when the target
                // is missing or has no parent; that exception is caught below.
                TargetWrapper targetWrapper = new TargetWrapper(null, targetId,
                        TargetPosition.TO, model);
                Add.invoke(model,
                        ((VaadinComponentSource) source.getRoot())
                                .getClassName(),
                        rootHtml, targetWrapper.getParent(),
                        targetWrapper.getIndex());

            } catch (IOException | DesignInvalidChangeException
                    | InvalidHierarchyChangeException e) {
                LOGGER.log(Level.INFO, "Failed to paste", e);
            }

        }
    }

    private void doPasteToRoot(String rootHtml) {
        try (InputStream design = new ByteArrayInputStream(
                rootHtml.getBytes(StandardCharsets.UTF_8));) {
            VaadinDesignModelSource source = new VaadinDesignModelSource(
                    getFactoryId(), design, false);
            DesignModel model = getDesignModel();
            // A null parent with index 0 makes the pasted component the design root.
            Add.invoke(model,
                    ((VaadinComponentSource) source.getRoot()).getClassName(),
                    rootHtml, null, 0);

        } catch (IOException | DesignInvalidChangeException e) {
            LOGGER.log(Level.INFO, "Failed to paste", e);
        }
    }

    private boolean hasSelectionAndComponentExists() {
        if (hasSelection() && selectedComponentExists()) {
            return true;
        }

        return false;
    }

    private boolean hasSelection() {
        if (getSelectedComponentId() != null) {
            return true;
        }
        return false;
    }

    private boolean selectedComponentExists() {
        // Both callers only reach this after hasSelection returned true, through the short-circuit
        // of && or ||, so the selection is read again here but is not null.
        if (ModelUtil.getComponent(getDesignModel(), getSelectedComponentId()) != null) {
            return true;
        }

        return false;
    }

    private DesignComponentId getSelectedComponentId() {
        SelectionService service = getSelectionService();
        Selection<DesignComponentId> selection = service.getSelection();
        // A missing Selection object maps to a null id, the same as an empty selection.
        return selection == null ? null : selection.get();
    }

    private ClipboardService getClipboard() {
        // Looked up without the factory id, unlike the selection and model services below.
        return ServiceFactory.getSharedService(ClipboardService.class);
    }

    private SelectionService getSelectionService() {
        return ServiceFactory.getService(getFactoryId(),
                SelectionService.class);
    }

    private DesignModel getDesignModel() {
        ModelService<DesignModel> modelService = ServiceFactory
                .getService(getFactoryId(), ModelService.class);

        // The model is fetched from the service on every call rather than cached.
        return modelService.getModel();
    }

}
