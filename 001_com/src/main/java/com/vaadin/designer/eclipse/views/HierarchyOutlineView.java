/*
 * Shows a Vaadin design's component hierarchy as an Eclipse outline page. It is a two-column tree
 * of title and class, whose input is the editor part, with the editor's controller shown as the
 * design node and component models as the rows below it. Selection flows both ways: ModelHandler
 * takes controller events and, on the UI thread, mirrors the selection, refreshes on hierarchy
 * changes and relabels single rows. TreeListener passes the user's tree choice to the controller
 * while ModelHandler is unregistered, so the change does not echo back. Copy, cut, paste and
 * delete runnables act on the selected component through the controller, both as global action
 * handlers and from a context menu, while drag and drop moves rows or adds palette snippets after
 * container capacity checks. createControl builds the columns, listeners and data, and dispose
 * detaches the project and model listeners it added.
 */
package com.vaadin.designer.eclipse.views;

import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.eclipse.editors.EditorModelChangeEvent;
import com.vaadin.designer.eclipse.editors.VaadinEditorListener;
import com.vaadin.designer.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.CopyAction;
import com.vaadin.designer.eclipse.views.utils.CutAction;
import com.vaadin.designer.eclipse.views.utils.DeleteAction;
import com.vaadin.designer.eclipse.views.utils.PasteAction;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.eclipse.views.utils.WrapComponentAction;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.ComponentSelectionEvent;
import com.vaadin.designer.model.DefaultEditorModelAdapter;
import com.vaadin.designer.model.DesignConverterUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorController.TargetPosition;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorModelEventUtil;
import com.vaadin.designer.model.EditorModelListener;
import com.vaadin.designer.model.EditorModelUtil;
import com.vaadin.designer.model.InvalidHierarchyChangeException;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.designer.server.ClipboardProvider;
import com.vaadin.designer.server.ComponentsList;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalSplitPanel;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Tree view for hierarchical design, based on ContentOutlinePage.
 */
public class HierarchyOutlineView extends ContentOutlinePage implements
        VaadinEditorListener {

    /**
     * Identifier of this outline, holding the class object itself as its value.
     */
    public static final Object ID = HierarchyOutlineView.class;

    /**
     * Control the outline tree behavior when adding/moving components
     */
    private class ModelHandler extends DefaultEditorModelAdapter {

        /**
         * Maps component models to titles; hasTitleChanged treats a model without an entry as
         * changed. It is a concurrent map because model events may be delivered off the UI thread.
         */
        private Map<ComponentModel, String> titles = new ConcurrentHashMap<>();

        /**
         * Returns false only when a stored title exists and equals the title computed now by
         * getTitle; a missing entry or a different title gives true, so the row is relabelled.
         */
        public boolean hasTitleChanged(ComponentModel model) {
            String title = titles.get(model);
            if (title != null && title.equals(getTitle(model))) {
                return false;
            }

            return true;
        }

        /**
         * Called when the selected component changes to display correct
         * selection on the tree view
         */
        @Override
        public void onComponentSelectionChange(
                final ComponentSelectionEvent event) {
            // Controller events may come from any thread, but SWT selection must be set on the
            // display thread. The runnable checks disposal because the page can be closed between
            // posting and running.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    if (!getControl().isDisposed()) {
                        ComponentModel selected = event.getSelected();
                        // A null selection clears the tree selection rather than keeping the
                        // previous row highlighted.
                        if (selected == null) {
                            setSelection(StructuredSelection.EMPTY);
                        } else {
                            setSelection(new StructuredSelection(selected));
                        }
                    }
                }
            });
        }

        @Override
        public void onModelChanged(final EditorModelEvent event) {
            // All of the processing is posted to the UI thread, so the adapter's own handling and
            // any tree refresh touch SWT widgets only on the display thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    ModelHandler.super.onModelChanged(event);
                    // Only structural changes rebuild the tree; plain property changes are handled
                    // row by row in propertyChange, which keeps the expansion and avoids a full
                    // reload.
                    if (EditorModelEventUtil.hasHierarchyChanges(event
                            .getChanges())) {
                        HierarchyOutlineView.this.refresh();
                    }
                }
            });
        }

        @Override
        protected void propertyChange(
                ComponentPropertyChange change)
                throws EditorModelEventProcessedException {
            // Updates just the affected row's text and icon in place. When the component has no
            // row in the tree, getItem returns null and nothing is changed.
            if (hasTitleChanged(change.getComponent())) {
                TreeItem item = getItem(change.getComponent());
                if(item!=null){
                    item.setText(getTitle(change.getComponent()));
                    
                    String name = change.getComponent().getProperty(
                            VaadinComponentProperties.NAME);
                    // Same rule as getColumnImage for column 0: a non-empty NAME property shows
                    // the exported-component icon, otherwise the image is cleared.
                    if (StringUtils.isNotEmpty(name)) {
                        item.setImage(ViewUtil.getExportedComponentIcon());
                    } else {
                        item.setImage((Image) null);
                    }
                }
            }
        }

        /**
         * Searches the top-level items in order and stops at the first subtree containing the
         * model. Matching is by identity (==), so a distinct but equal model object never matches.
         */
        private TreeItem getItem(ComponentModel model) {
            TreeItem item = null;
            for (TreeItem treeItem : getTreeViewer().getTree().getItems()) {
                item = getItem(model, treeItem);
                if (item != null) {
                    break;
                }
            }
            return item;
        }

        /**
         * Depth-first search: the given root first, then each child and that child's subtree,
         * returning the first identical match or null.
         */
        private TreeItem getItem(ComponentModel model, TreeItem root) {

            if (root.getData() == model) {
                return root;
            }

            for (TreeItem treeItem : root.getItems()) {
                if (treeItem.getData() == model) {
                    return treeItem;
                }

                TreeItem childItem = getItem(model, treeItem);
                if(childItem != null){
                    return childItem;
                }
            }

            return null;
        }

        /**
         * Title rule: a non-empty NAME property wins, e.g. NAME "saveButton" gives "saveButton".
         * Otherwise the live component is looked up and the project's component info service
         * supplies its title. If no component is found, or the lookup throws IllegalStateException
         * or IllegalArgumentException, the model's own name is used.
         */
        private String getTitle(ComponentModel model) {
            String name = model.getProperty(VaadinComponentProperties.NAME);
            if (StringUtils.isNotEmpty(name)) {
                return name;
            } else {
                try {
                    Object componentFromAnyMapper = EditorModelUtil
                            .getComponentFromAnyMapper(model);
                    // Empty containers are represented by a placeholder; the title is taken from
                    // the component it wraps, not from the placeholder.
                    if (componentFromAnyMapper instanceof EmptyContainerPlaceHolder) {
                        EmptyContainerPlaceHolder ecph = (EmptyContainerPlaceHolder) componentFromAnyMapper;
                        componentFromAnyMapper = ecph.getWrappedComponent();
                    }
                    if (componentFromAnyMapper != null) {
                        ComponentInfoService service = AdapterUtils
                        		.getComponentInfoService(getEditor()
                        				.getProject());
                        return service.getInfo((Component)componentFromAnyMapper)
                                .getTitle((Component)componentFromAnyMapper);
                    }
                } catch(IllegalStateException e) {
                    // A component that cannot be fetched is only logged at INFO level, and the
                    // method falls through to the model name.
                    Logger.getLogger(HierarchyOutlineView.class.getName()).log(Level.INFO, "Unable to fetch component by model, see #18637", e);
                } catch (IllegalArgumentException e) {
                    getLogger().log(Level.SEVERE, "No mapper could be found for logger", e);
                }
                return model.getName();
            }
        }
    }
    

    /**
     * Initial width of both columns. resizeColumn also subtracts it from the tree width to leave
     * room for the class column.
     */
    private static final int DEFAUL_COLUMN_WIDTH = 200;
    
    /**
     * Copies the selected component to the controller's clipboard. Nothing happens, apart from a
     * log line, when the selection is empty or is the design node, because getSelectedComponent
     * returns null for both.
     */
    private final class CopyRunnable implements Runnable {
        @Override
        public void run() {
            ComponentModel component = getSelectedComponent();
            if(component == null) {
                log.info("No selection, can not copy");
                return;
            }
            getEditor().getController().addComponentToClipboard(component);
        }
    }

    /**
     * Cuts by copying first and removing second, so the clipboard receives the component while it
     * is still part of the design.
     */
    private final class CutRunnable implements Runnable {

        @Override
        public void run() {
            ComponentModel component = getSelectedComponent();
            if(component == null) {
                log.info("No selection, can not cut");
                return;
            }
            EditorController controller = getEditor().getController();
            controller.addComponentToClipboard(component);
            controller.removeComponent(component);
        }
    }

    /**
     * Pastes into the selected component. When the design node is selected instead, the whole root
     * is replaced by the clipboard content. A hierarchy the controller rejects is shown to the
     * user in an error dialog.
     */
    private final class PasteRunnable implements Runnable {
        @Override
        public void run() {
            ComponentModel target = getSelectedComponent();
            try {
                if (target != null) {
                    getEditor().getController().pasteComponentTo(target);
                } else {
                    Object selected = getTreeSelectionObject();
                    if (selected instanceof EditorController) {
                        EditorController ec = (EditorController) selected;
                        ec.replaceRootWithClipboard();
                    } else {
                        log.info("No selection, can not paste");
                        return;
                    }
                }
            } catch (InvalidHierarchyChangeException e) {
                VisualDesignerPluginUtil.displayError(e.getMessage(), e, getSite().getShell());
            }
        }
    }

    /**
     * Removes the selected component; an empty selection or the design node is silently ignored.
     */
    private final class DeleteRunnable implements Runnable {
        @Override
        public void run() {
            ComponentModel component = getSelectedComponent();
            if(component != null) {
                getEditor().getController().removeComponent(component);
            }
        }
    }

    /**
     * Column 0 shows the component title plus an exported marker icon; column 1 shows the class
     * name and class icon. The design node row shows the design name and a fixed label instead.
     */
    private class HierarchyOutlineLabelProvider extends BaseLabelProvider
            implements ITableLabelProvider, ITableColorProvider {

        @Override
        public Color getBackground(Object element, int columnIndex) {
            // Null keeps the tree's default background for every row.
            return null;
        }

        @Override
        public Image getColumnImage(Object value, int columnIndex) {
            if (value instanceof ComponentModel) {
                ComponentModel model = (ComponentModel) value;
                Image image = null;
                // In column 0 only named (exported) components get an icon; unnamed ones show
                // none.
                if (columnIndex == 0) {
                    String name = model
                            .getProperty(VaadinComponentProperties.NAME);
                    if (StringUtils.isNotEmpty(name)) {
                        image = ViewUtil.getExportedComponentIcon();
                    }
                } else if (columnIndex == 1) {
                    // The class icon is resolved per project, so project-specific component
                    // classes can have their own icons.
                    image = ViewUtil.getComponentIcon(getEditor().getProject(),
                            model.getClassName());
                }
                return image;
            } else if (value instanceof EditorController && columnIndex == 1) {
                return ViewUtil.getDesignComponentIcon();
            }
            return null;
        }

        @Override
        public String getColumnText(Object value, int columnIndex) {
            // The design node's first column shows the design name; its second column shows a
            // fixed localized label.
            if (columnIndex == 0 && value instanceof EditorController) {
                return ((EditorController) value).getDesignName();
            }
            if (value instanceof ComponentModel) {
                ComponentModel model = (ComponentModel) value;
                if (columnIndex == 0) {
                    // Uses the same title rule as ModelHandler, so rows built here match rows
                    // relabelled later by propertyChange.
                    return modelHandler.getTitle(model);
                } 
                return model.getName();
            } else if (value instanceof EditorController && columnIndex == 1) {
                return Messages.Outline_design_name;
            }
            return null;
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            // Class column text is dark gray to set it apart from the titles; other columns keep
            // the default colour.
            if (columnIndex == 1) {
                return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return null;
        }
    }

    /**
     * Its paint hook runs once: on the first paint it removes itself and enables the page, which
     * is what installs the global copy, cut, paste and delete handlers.
     */
    private class TreeListener extends SelectionAdapter implements PaintListener {

        @Override
        public void paintControl(PaintEvent e) {
            getTreeViewer().getTree().removePaintListener(this);
            setEnabled(true);
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            // event.item may be null, for example when the selection is cleared; that case is
            // handled like selecting the design node.
            TreeItem item = (TreeItem) event.item;
            // Only the user's choice, made in the focused tree: a refresh that takes away the
            // focused row has GTK select its neighbour, which must not reach the controller.
            if (!getTreeViewer().getTree().isFocusControl()) {
                return;
            }

            EditorController controller = getEditor().getController();
            // The handler is detached while the controller's selection is set, so the resulting
            // selection event does not come back into setSelection on this tree. The finally block
            // re-attaches it even if the controller throws.
            controller.removeEditorModelListener(modelHandler);

            try {
                if (item != null && item.getData() instanceof ComponentModel) {
                    ComponentModel componentSelection = (ComponentModel) item
                            .getData();
                    controller.setSelectedComponent(componentSelection);
                } else {
                    // Choosing the design node (or no row) clears the controller's selection and
                    // removes the tree highlight.
                    controller.setSelectedComponent((ComponentModel) null);
                    getTreeViewer().getTree().deselectAll();
                }
            } finally {
                controller.addEditorModelListener(modelHandler);
            }
        }

    }

    /**
     * Makes the name column fill the tree width minus room for the class column, unless the tree
     * is scrolling or the user has made the name column wider. explicitColumnWidth holds the last
     * width of column 0 not set by this class.
     */
    private class TreeSizeListener extends ControlAdapter implements
            PaintListener {

        private int explicitColumnWidth;

        /**
         * A tree resize recomputes the fit; a resize of column 0 reaches here only from outside
         * resizeColumn, because resizeColumn unregisters itself while setting widths. It is
         * therefore recorded as the user's chosen width.
         */
        @Override
        public void controlResized(ControlEvent event) {
            Tree tree = getTreeViewer().getTree();
            if (event.getSource().equals(tree)) {
                resizeColumn();
            } else if (event.getSource().equals(tree.getColumn(0))) {
                explicitColumnWidth = tree.getColumn(0).getWidth();
            }

        }

        /**
         * Runs once on the first paint, when sizes are known: it records the initial width of
         * column 0 (200) and does the first fit.
         */
        @Override
        public void paintControl(PaintEvent event) {
            Tree tree = getTreeViewer().getTree();
            tree.removePaintListener(this);
            TreeColumn firstColumn = tree.getColumn(0);
            explicitColumnWidth = firstColumn.getWidth();
            resizeColumn();
        }

        private void addResizeListener() {
            Tree tree = getTreeViewer().getTree();
            tree.addControlListener(this);
            tree.getColumn(0).addControlListener(this);
        }

        /**
         * True when the tree is wider than its parent or the two columns together exceed the tree.
         * Example: tree 500, parent 600, name 200 and class 200 give 400 <= 500, so false.
         */
        private boolean hasScrolling() {
            Tree tree = getTreeViewer().getTree();
            if (tree.getSize().x <= tree.getParent().getSize().x
                    && explicitColumnWidth
                            + tree.getColumn(1).getWidth() <= tree.getSize().x) {
                return false;
            }
            return true;
        }

        private void removeResizeListener() {
            Tree tree = getTreeViewer().getTree();
            tree.removeControlListener(this);
            tree.getColumn(0).removeControlListener(this);
        }

        /**
         * Example: tree 500 wide, explicit width 200 gives 500 - 200 = 300 > 200, so column 0
         * becomes 300. With a tree of 350, 150 <= 200, so it is left alone; the column never drops
         * below the explicit width. Listeners are re-added in finally, even on the early returns.
         */
        private void resizeColumn() {
            Tree tree = getTreeViewer().getTree();
            removeResizeListener();
            try {
                final TreeColumn firstColumn = tree.getColumn(0);
                if (hasScrolling()) {
                    return;
                }

                Point size = tree.getSize();
                int width = size.x - DEFAUL_COLUMN_WIDTH;
                if (width <= explicitColumnWidth) {
                    return;
                }
                firstColumn.setWidth(width);

                tree.redraw();

            } finally {
                addResizeListener();
            }
        }
    }
    /**
     * Rebuilds the tree whenever the project's set of components changes; the same instance serves
     * as the listener and as the runnable it posts.
     */
    private class ProjectComponentsChangeHandler implements
    ProjectComponents.ProjectComponentsChangeListener, Runnable {

@Override
public void projectComponentsChanged(
    ProjectComponents.ProjectComponentsChangeEvent e) {
    // Only update on the UI-thread
    getTreeViewer().getTree().getDisplay().asyncExec(this);
}

@Override
public void run() {
    // refresh reinstalls the providers, so changed component classes get fresh labels and icons.
    refresh();
}
}

    private final Runnable copyRunnable = new CopyRunnable();

    private final Runnable cutRunnable = new CutRunnable();
    private final Runnable deleteRunnable = new DeleteRunnable();

    /**
     * Held weakly so the outline does not keep the editor alive; getEditor yields null once the
     * editor has been collected.
     */
    private final WeakReference<VaadinEditorPart> editor;

    /**
     * One handler instance for the page's lifetime, so the same object can be removed from an old
     * controller and added to a new one.
     */
    private ModelHandler modelHandler = new ModelHandler();
    
    private final Runnable pasteRunnable = new PasteRunnable();

    private final ProjectComponentsChangeHandler projectChangeHandler = new ProjectComponentsChangeHandler();

    private final static Logger log = Logger.getLogger(HierarchyOutlineView.class.getCanonicalName());

    /**
     * Registers for editor events so onEditorModelChanged can move the model listener when the
     * editor switches controllers.
     */
    public HierarchyOutlineView(VaadinEditorPart editor) {
        this.editor = new WeakReference<>(editor);
        editor.addVaadinEditorListener(this);
    }

    /**
     * Converts a {@link ViewerDropAdapter} drop location to an
     * {@link EditorController.TargetPosition} enum
     */
    private static TargetPosition convertViewerDropLocation(
            int viewerDropLocation) {
        // Any location other than before or after, including on-item and values such as no
        // location, is treated as dropping into the target.
        switch (viewerDropLocation) {
        case ViewerDropAdapter.LOCATION_BEFORE:
            return EditorController.TargetPosition.BEFORE;
        case ViewerDropAdapter.LOCATION_AFTER:
            return EditorController.TargetPosition.AFTER;
        case ViewerDropAdapter.LOCATION_ON:
        default:
            return EditorController.TargetPosition.TO;
        }
    }

    /**
     * Adds support to drag and drop on the hierarchical tree.
     */
    public void addDragAndDropSupport() {
        // Rows are dragged as moves only, carried by the local selection transfer, which holds the
        // current tree selection rather than serialized data.
        getTreeViewer().addDragSupport(DND.DROP_MOVE,
                new Transfer[] { LocalSelectionTransfer.getTransfer() },
                new DragSourceAdapter() {
                    @Override
                    public void dragSetData(DragSourceEvent event) {
                        IStructuredSelection selection = (IStructuredSelection) getTreeViewer()
                                .getSelection();
                        LocalSelectionTransfer.getTransfer()
                                .setSelection(selection);
                    }

                    @Override
                    public void dragStart(DragSourceEvent event) {
                        IStructuredSelection selection = (IStructuredSelection) getTreeViewer()
                                .getSelection();
                        // The design node cannot be dragged; the drag is cancelled when it is the
                        // first selected element.
                        if (selection.getFirstElement() instanceof EditorController) {
                            event.doit = false;
                        }
                        // Resets the controller's record of an HTML5-dragged component at the
                        // start of every drag from this tree.
                        EditorController
                                .setCurrentHTML5DraggedComponent(null);
                    }
                });

        final TextTransfer tf = TextTransfer.getInstance();
        // Accepts text drops (component snippets from the palette) and local selection drops (rows
        // of this tree).
        getTreeViewer().addDropSupport(DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[] { tf, LocalSelectionTransfer.getTransfer() },
                new ViewerDropAdapter(getTreeViewer()) {
                    @Override
                    public void dragOver(DropTargetEvent event) {
                        // Text transfers are always dropped as copies
                        if (TextTransfer.getInstance().isSupportedType(
                                event.currentDataType)) {
                            event.detail = DND.DROP_COPY;
                        }

                        // After the adapter has tracked the location, the feedback is replaced
                        // with this page's own feedback, computed from the same location.
                        super.dragOver(event);

                        highlightDropLocation(event);
                    }

                    @Override
                    public boolean performDrop(Object data) {

                        // Resolves what is dropped and where, creates the root when the design is
                        // empty, otherwise redirects the target and validates it before asking the
                        // controller to add or move.
                        EditorController controller = getEditor()
                                .getController();
                        ComponentModel root = controller.getRoot();

                        Object dragged = null;
                        // A text transfer carries a component's design snippet (from the
                        // palette), of which the class name is used. A local selection transfer
                        // carries the dragged tree element, and only the first selected element
                        // is used.
                        if (tf.isSupportedType(getCurrentEvent().currentDataType)) {
                            // The snippet text is encoded as UTF-8 and unserialized, but only its
                            // class name is kept, so the controller creates a fresh component of
                            // that class.
                            dragged = controller.getComponentModelFactory().unserializeModel(
                                    ((String) getCurrentEvent().data).getBytes(StandardCharsets.UTF_8))
                                    .getClassName();
                        } else {
                            ISelection selection = LocalSelectionTransfer
                                    .getTransfer().getSelection();
                            dragged = ((IStructuredSelection) selection)
                                    .iterator().next();
                        }

                        ComponentModel target = null;
                        Object currentTarget = getCurrentTarget();
                        if (currentTarget instanceof ComponentModel) {
                            target = (ComponentModel) currentTarget;
                        }

                        // A drop on the design node or outside any component row falls back to the
                        // current root.
                        if (target == null) {
                            target = root;
                        }

                        // drop on empty tree
                        if (target == null) {
                            // create root design
                            try {
                                // Reached only when the design has no root; the dragged value's
                                // string form (the class name for a palette drop) names the new
                                // root's class. Creation failures are handed to the background
                                // exception handler.
                                root = controller
                                        .getComponentModelFactory().createRoot(
                                                dragged.toString());
                                controller.setRoot(root);
                            } catch (IllegalAccessException | InstantiationException e) {
                                VisualDesignerPluginUtil.handleBackgroundException(e);
                            }
                            return true;
                        }

                        // Before, after or on, measured against the row under the pointer.
                        int loc = determineLocation(getCurrentEvent());
                        TargetPosition position = convertViewerDropLocation(loc);

                        // Dropping into a filled single-component container is redirected upward.
                        // Example: dropping onto a panel that already holds a layout moves the
                        // target to the panel's parent. If the walk reaches a filled root, the
                        // drop is refused.
                        if (position == TargetPosition.TO) {
                            // Walk up past filled single-component containers
                            while (!isSingleComponentContainerEmpty(target)) {
                                if (target == root) {
                                    return false;
                                }
                                target = EditorModelUtil.getParent(target, root);
                            }
                        }

                        // With parent redirection allowed, a drop onto a non-container component
                        // goes to that component's parent container.
                        if (!isDropValid(root, target, position, true)) {
                            return false;
                        }

                        try {
                            // Drop a new component given by its class name
                            if (dragged instanceof String) {
                                controller.addComponent(target,
                                        (String) dragged, position);
                            }
                            // Move an existing component in the outline tree.
                            else if (dragged instanceof ComponentModel) {
                                controller.moveComponent(target,
                                        (ComponentModel) dragged, position);
                            }
                        } catch (InvalidHierarchyChangeException e) {
                            VisualDesignerPluginUtil.displayError(e.getMessage(), e, getSite().getShell());
                        }

                        return true;
                    }

                    // Quick filter while dragging; container capacity is checked in
                    // highlightDropLocation and performDrop. The design node accepts drops only
                    // while the tree is empty, so a first component can become the root.
                    @Override
                    public boolean validateDrop(Object target, int operation,
                            TransferData transferType) {
                        // Allow drop on the design only when the tree is empty
                        if (target instanceof EditorController
                                && ((EditorController) target).getRoot() != null) {
                            return false;
                        }

                        // Any text transfer
                        if (tf.isSupportedType(transferType)) {
                            return true;
                        }
                        // Drag&Drop support for tree items
                        else if (getSelectedObject() instanceof ComponentModel) {
                            // A row dragged onto itself is refused; any other component row is
                            // accepted at this stage.
                            if (getSelectedObject().equals(target)) {
                                return false;
                            }

                            if (getSelectedObject().equals(target)) {
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }

                    // Read from the controller on each call because the editor may have switched
                    // controllers since the drop support was installed.
                    private ComponentModel getRoot() {
                        EditorController controller = getEditor()
                                .getController();
                        return controller.getRoot();
                    }

                    // Always enables auto-scroll and auto-expand. If the hovered component itself
                    // accepts the drop, it gets full feedback; otherwise, if its parent accepts,
                    // only insert markers are shown. Rows that match neither get no insert marker.
                    private void highlightDropLocation(DropTargetEvent event) {
                        event.feedback = DND.FEEDBACK_SCROLL
                                | DND.FEEDBACK_EXPAND;
                        if (event.item != null) {
                            Object item = event.item.getData();
                            if (item instanceof ComponentModel) {
                                ComponentModel root = getRoot();
                                ComponentModel target = (ComponentModel) item;
                                ComponentModel targetParent = EditorModelUtil
                                        .getParent(target, root);
                                int loc = determineLocation(event);
                                TargetPosition position = convertViewerDropLocation(loc);

                                if (isDropValid(root, target, position, false)) {
                                    highlightTargetPosition(event, true);
                                } else if (targetParent != null
                                        && isDropValid(root, targetParent,
                                                position, false)) {
                                    highlightTargetPosition(event, false);
                                }
                            }
                        }
                    }

                    // isLayout adds the select highlight for into-drops; when the parent is the
                    // receiver, an into-drop shows no extra marker and only before or after lines
                    // appear.
                    private void highlightTargetPosition(DropTargetEvent event,
                            boolean isLayout) {
                        TargetPosition position = convertViewerDropLocation(
                                determineLocation(event));

                        switch (position) {
                        case AFTER:
                            event.feedback |= DND.FEEDBACK_INSERT_AFTER;
                            break;
                        case BEFORE:
                            event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
                            break;
                        case TO:
                            if (isLayout) {
                                event.feedback |= DND.FEEDBACK_SELECT;
                            }
                            break;
                        }

                    }

                    // Rules: the root accepts only into-drops, and a core container target is
                    // checked as the receiver itself whatever the position. A non-container is
                    // replaced by its parent only when allowed, otherwise refused. Filled
                    // single-component containers, full grids and split panels already holding two
                    // children are refused.
                    private boolean isDropValid(ComponentModel root,
                            ComponentModel target, TargetPosition position,
                            boolean allowDropsOnParentContainer) {

                        // forbid drop before/after a root component
                        if (target == root && position != TargetPosition.TO) {
                            return false;
                        }

                        String className = target.getClassName();

                        ComponentModel parent;
                        if (ComponentsList
                                .isComponentClassInCoreAndHasComponents(
                                        className)) {
                            parent = target;
                        } else if (allowDropsOnParentContainer) {
                            // Don't drop on target, use parent
                            parent = EditorModelUtil.getParent(target, root);
                        } else {
                            return false;
                        }

                        if (position == TargetPosition.TO) {

                            if (!isSingleComponentContainerEmpty(parent)) {
                                return false;
                            }
                        }

                        String parentClassName = parent.getClassName();

                        // prevent drop of too many items in GridLayout
                        if (parentClassName
                                .equals(GridLayout.class.getCanonicalName())) {
                            // Grid capacity comes from the GRID_ROWS and GRID_COLUMNS properties
                            // parsed as integers; e.g. 2 rows and 3 columns with 6 children
                            // refuses further drops.
                            int rows = Integer
                                    .parseInt(parent
                                            .getProperty(VaadinComponentProperties.GRID_ROWS));
                            int columns = Integer
                                    .parseInt(parent
                                            .getProperty(VaadinComponentProperties.GRID_COLUMNS));

                            if (parent.getChildrenCount() == rows * columns) {
                                return false;
                            }
                        }

                        // prevent drop of too many items in split layouts
                        if ((parentClassName.equals(
                                HorizontalSplitPanel.class.getCanonicalName())
                                || parentClassName.equals(
                                        VerticalSplitPanel.class
                                                .getCanonicalName()))
                                && parent.getChildrenCount() == 2) {
                            return false;
                        }

                        return true;
                    }

                    // True for any class that is not a core SingleComponentContainer subclass, so
                    // the result reads as "may receive a child under the single-content rule".
                    private boolean isSingleComponentContainerEmpty(
                            ComponentModel parent) {
                        if (ComponentsList
                                .isComponentClassInCoreAndSubclassOf(
                                        parent.getClassName(),
                                        SingleComponentContainer.class)) {
                            if (parent.getChildrenCount() != 0) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Order matters: the tree and its viewer come from super; the columns must exist before
     * initTreeViewer installs the table label provider; data is loaded last, after listeners, menu
     * and drag and drop are in place.
     */
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        Tree tree = getTreeViewer().getTree();
        tree.setHeaderVisible(true);
        TreeSizeListener listener = new TreeSizeListener();
        // Its first paint records the initial column width and does the first fit, at a point
        // where the tree has a real size.
        tree.addPaintListener(listener);

        TreeColumn column = new TreeColumn(getTreeViewer().getTree(),
                SWT.LEFT);
        column.setWidth(DEFAUL_COLUMN_WIDTH);
        column.setText(Messages.Outline_view_name_column);

        column = new TreeColumn(getTreeViewer().getTree(),
                SWT.LEFT);
        column.setWidth(DEFAUL_COLUMN_WIDTH);
        // Only the name column can be resized by the user; TreeSizeListener tracks column 0 alone.
        column.setResizable(false);
        column.setText(Messages.Outline_view_class_column);
        initTreeViewer();

        TreeListener treeListener = new TreeListener();
        tree.addSelectionListener(treeListener);
        // The paint hook enables the page after the first paint, which installs the key shortcuts.
        tree.addPaintListener(treeListener);

        ProjectComponents components = AdapterUtils
                .getProjectComponents(getEditor().getProject());
        components.addProjectComponentsChangeListener(this.projectChangeHandler);

        attachContextMenu();

        addDragAndDropSupport();

        initTreeViewerData();
    }

    @Override
    public void dispose() {
        // The project's component registry is looked up only while the project still exists, so a
        // deleted project skips this step.
        if (getEditor().getProject().exists()) {
            AdapterUtils.getProjectComponents(getEditor().getProject())
                    .removeProjectComponentsChangeListener(
                            this.projectChangeHandler);
        }

        // Detaches from the editor's current controller; onEditorModelChanged keeps the handler on
        // whichever controller is current.
        getEditor().getController().removeEditorModelListener(modelHandler);

        super.dispose();
    }

    /**
     * Returns the {@link VaadinEditorPart} this outline belongs to.
     */
    public VaadinEditorPart getEditor() {
        return editor.get();
    }

    /**
     * Returns the same handler instance that onEditorModelChanged adds and removes.
     */
    public EditorModelListener getEditorModelListener() {
        return this.modelHandler;
    }

    @Override
    public void init(IPageSite pageSite) {
        super.init(pageSite);
        // Activates the designer's context on this page's site once the site is set.
        VisualDesignerPluginUtil.activateDesignerContext(getSite());
    }

    @Override
    public void onEditorModeChanged(EditorMode mode) {
    }

    @Override
    public void onEditorModelChanged(final EditorModelChangeEvent event) {
        // Either controller may be null; the handler is moved only where one exists, then input,
        // expansion and selection are reloaded.
        if (event.getOldController() != null) {
            event.getOldController().removeEditorModelListener(modelHandler);
        }

        if (event.getController() != null) {
            event.getController().addEditorModelListener(modelHandler);
        }
        initTreeViewerData();
    }

    /**
     * Refresh tree view from model
     */
    public void refresh() {
        // Refreshing rebuilds the providers, which makes the viewer reload all labels and
        // children, and expands the whole hierarchy again, as initTreeViewerData does (an edit in
        // the design page brings a new tree). Calls that arrive before creation or after disposal
        // are ignored.
        if (getTreeViewer() != null) {
            Tree tree = getTreeViewer().getTree();
            if (!tree.isDisposed()) {
                initTreeViewer();
                getTreeViewer().expandAll();
            }
        }
    }

    @Override
    public void setActionBars(IActionBars actionBars) {
        super.setActionBars(actionBars);

        // Hands the page's action bars to the editor after the base class has stored them.
        getEditor().setActions(actionBars);
    }

    /**
     * Enabling installs the four global handlers; disabling clears every global handler on the
     * page's action bars, not only these four.
     */
    public void setEnabled(boolean enabled) {
        getControl().setEnabled(enabled);

        if (enabled) {
            addKeyShortcuts();
        } else {
            getSite().getActionBars().clearGlobalActionHandlers();
        }
    }

    /**
     * Single selection: the selection helpers and drag and drop use only the first selected
     * element.
     */
    protected int getTreeStyle() {
        return SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL;
    }

    /**
     * Each call registers new action objects around the same four runnables, then passes the
     * action bars on to the editor.
     */
    private void addKeyShortcuts() {
        IActionBars actionBars = getSite().getActionBars();

        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                new CopyAction(copyRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(),
                new CutAction(cutRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
                new PasteAction(pasteRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                new DeleteAction(deleteRunnable));

        // copy the global handlers to the editor
        getEditor().setActions(getSite().getActionBars());
    }

    /**
     * The menu is emptied and rebuilt each time it opens. A selected component gets wrap, copy,
     * cut, paste and delete; the design node gets only paste; no selection gives an empty menu.
     */
    private void attachContextMenu() {
        MenuManager menuMgr = new MenuManager();
        Menu menu = menuMgr.createContextMenu(getTreeViewer().getControl());

        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                if (getSelectedComponent() != null) {
                    // Wrap the selected component into a container
                    manager.add(new WrapComponentAction(
                            getSelectedComponent(), getContainers()));

                    manager.add(new Separator());

                    manager.add(new CopyAction(copyRunnable));
                    manager.add(new CutAction(cutRunnable));
                    addPasteAction(manager);
                    manager.add(new DeleteAction(deleteRunnable));

                } else {
                    Object firstElement = getTreeSelectionObject();
                    if (firstElement instanceof EditorController) {
                        addPasteAction(manager);
                    }

                }
            }
            
            // The paste item is added from the clipboard provider's callback, once the clipboard
            // content has been read.
            private void addPasteAction(final IMenuManager manager){
                ClipboardProvider.ClipBoardReadyListener listener = new ClipboardProvider.ClipBoardReadyListener() {
                    @Override
                    public void contentReady(byte[] bytesOnClipboard) {
                        // Null bytes, or text that is not a valid HTML snippet after UTF-8
                        // decoding, add a disabled paste item without a runnable.
                        boolean snippetIsValidHtml = false;
                        if (bytesOnClipboard != null) {
                            String html = new String(bytesOnClipboard, StandardCharsets.UTF_8);
                            snippetIsValidHtml = DesignConverterUtil.isValidHtmlSnippet(html);
                        }
                        PasteAction action = new PasteAction(
                                snippetIsValidHtml ? pasteRunnable : null);
                        manager.add(action);
                        action.setEnabled(snippetIsValidHtml);
                    }
                }; 
                getEditor().getController().getClipboardProvider().getClipboardContent(listener);
            }
        });
        menuMgr.setRemoveAllWhenShown(true);

        getTreeViewer().getControl().setMenu(menu);

    }

    /**
     * Component classes listed under "Layouts" for this project, copied into a new list before
     * sorting so the registry's own list is not reordered.
     */
    private List<String> getContainers() {
        IProject project = getEditor().getProject();
        List<String> containers = new ArrayList<String>(AdapterUtils
                .getProjectComponents(project).getComponents()
                .getClasses("Layouts"));
        Collections.sort(containers);
        return containers;
    }

    /**
     * Null for an empty selection or for the design node; any other first element is cast to
     * ComponentModel.
     */
    private ComponentModel getSelectedComponent() {
        IStructuredSelection selection = (IStructuredSelection) getTreeViewer()
                .getSelection();
        if (!selection.isEmpty()
                && !(selection.iterator().next() instanceof EditorController)) {
            return (ComponentModel) selection.iterator().next();
        }
        return null;
    }
    

    /**
     * Raw first element, which can be the design node, a component model or null when nothing is
     * selected.
     */
    private Object getTreeSelectionObject() {
        IStructuredSelection selection = (IStructuredSelection) getTreeViewer()
                .getSelection();
        return selection.getFirstElement();
    }


    /**
     * New provider instances are installed each time, which makes the viewer reload every label
     * and child; the viewer is also re-registered as the site's selection provider.
     */
    private void initTreeViewer() {
        getTreeViewer().setContentProvider(new OutlineTreeContentProvider());
        getTreeViewer().setLabelProvider(new HierarchyOutlineLabelProvider());
        getSite().setSelectionProvider(getTreeViewer());
    }

    private void initTreeViewerData() {
        // Throws IllegalArgumentException from setTreeInput when the editor has already been
        // collected; a disposed tree is left unchanged.
        setTreeInput(getEditor());
        getTreeViewer().expandAll();

        EditorController controller = getEditor().getController();
        // The tree selection is mirrored from the controller only when one exists; otherwise the
        // selection is left as set by the new input.
        if (controller != null) {
            ComponentModel selected = controller.getSelectedComponent();
            if (selected == null) {
                setSelection(StructuredSelection.EMPTY);
            } else {
                setSelection(new StructuredSelection(selected));
            }
        }
    }

    private void setTreeInput(VaadinEditorPart input) {
        // A null editor is rejected before the disposed-control check, and setting input on a
        // disposed control is skipped.
        if (input == null) {
            throw new IllegalArgumentException("Input cannot be null");
        } else if (getControl().isDisposed()) {
            return;
        }

        getTreeViewer().setInput(input);
    }

    /**
     * Returns a logger under the same name as the static log field.
     */
    private static Logger getLogger() {
        return Logger.getLogger(HierarchyOutlineView.class.getCanonicalName());
    }
}
