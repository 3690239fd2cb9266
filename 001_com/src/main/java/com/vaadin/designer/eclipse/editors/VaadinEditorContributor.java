/*
 * Connects the workbench's global Delete, Cut, Copy and Paste commands to the selected component
 * of the active Vaadin editor page. setActivePage installs these handlers only while the page is
 * in edit mode and clears all global handlers otherwise. It then lets the part add its own actions
 * and refreshes the bars. Each action reads the controller's selected component when it runs, so
 * it acts on the current selection rather than one captured at install time.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.InvalidHierarchyChangeException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

@SuppressWarnings("restriction")
public class VaadinEditorContributor extends MultiPageEditorActionBarContributor {

    @Override
    public void setActivePage(IEditorPart editorPart) {
        IActionBars actionBars = getActionBars();
        // The action bars can be null, and pages that are not VaadinEditorPart are left untouched.
        if (actionBars != null && editorPart instanceof VaadinEditorPart) {
            final VaadinEditorPart part = (VaadinEditorPart)editorPart;
            if (part.isInEditMode()) {
                // New action objects bound to this part are created on every page switch.
                actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), new DeleteAction(part));
                actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new CutAction(part));
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction(part));
                actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new PasteAction(part));
            } else {
                // Preview and source modes get no global handlers. Clearing happens before
                // setActions, so the part can still add its own.
                actionBars.clearGlobalActionHandlers();
            }
            part.setActions(actionBars);
            // Needed so that the workbench picks up the handler changes.
            actionBars.updateActionBars();
        }
    }

    /**
     * Holds the part rather than the controller, because each run asks the part for its current
     * controller.
     */
    private abstract class EditorAction extends Action {
        protected final VaadinEditorPart part;

        public EditorAction(VaadinEditorPart part) {
            this.part = part;
        }
    }

    private class CopyAction extends EditorAction {

        public CopyAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            EditorController controller = part.getController();
            ComponentModel selection = controller.getSelectedComponent();
            // Copy only fills the clipboard and leaves the design unchanged.
            controller.addComponentToClipboard(selection);
        }
    }

    private class CutAction extends EditorAction {

        public CutAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            ComponentModel selection = part.getController().getSelectedComponent();
            // The clipboard is filled before the component is removed from the design.
            part.getController().addComponentToClipboard(selection);
            part.getController().removeComponent(selection);
        }
    }

    private class DeleteAction extends EditorAction {

        public DeleteAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            // DeleteAction is the only action that checks for a missing controller, in which case
            // it does nothing.
            if (part.getController() == null) {
                return;
            }
            ComponentModel selection = part.getController().getSelectedComponent();
            part.getController().removeComponent(selection);
        }
    }

    private class PasteAction extends EditorAction {

        public PasteAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            ComponentModel selection = part.getController().getSelectedComponent();
            // A paste that the component hierarchy refuses is passed to handleBackgroundException
            // rather than thrown into the workbench.
            try {
                part.getController().pasteComponentTo(selection);
            } catch (InvalidHierarchyChangeException e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }
        }
    }

    private class UndoAction extends EditorAction {

        public UndoAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            IUndoContext undoContext = part.getUndoContext();
            IOperationHistory operationHistory = part.getOperationHistory();
            // Undo runs only when the history has something to undo in this part's context. The
            // part is passed as the adaptable, and no progress is reported.
            if (operationHistory.canUndo(undoContext)) {
                try {
                    operationHistory.undo(undoContext, new NullProgressMonitor(), part);
                } catch (ExecutionException e) {
                    VisualDesignerPluginUtil.handleBackgroundException(e);
                }
            }
        }
    }

    private class RedoAction extends EditorAction {

        public RedoAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            IUndoContext undoContext = part.getUndoContext();
            IOperationHistory operationHistory = part.getOperationHistory();
            // Mirrors UndoAction: redo runs only when the history allows it in this context.
            if (operationHistory.canRedo(undoContext)) {
                try {
                    operationHistory.redo(undoContext, new NullProgressMonitor(), part);
                } catch (ExecutionException e) {
                    VisualDesignerPluginUtil.handleBackgroundException(e);
                }
            }
        }
    }
}
