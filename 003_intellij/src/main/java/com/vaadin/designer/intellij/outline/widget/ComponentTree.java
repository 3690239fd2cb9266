package com.vaadin.designer.intellij.outline.widget;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.treeStructure.treetable.ListTreeTableModel;
import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.tree.TreeUtil;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.DraggedComponentTransferable;
import com.vaadin.designer.intellij.outline.OutlinePanel;
import com.vaadin.designer.intellij.outline.actions.ReplaceWithActionGroup;
import com.vaadin.designer.intellij.outline.actions.WrapActionGroup;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.SelectionService.SelectionEvent;
import com.vaadin.designer.services.SelectionService.SelectionListener;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.model.TargetPosition;
import com.vaadin.designer.ui.info.properties.Properties;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The hierarchic view of designer elements inside open design.
 */
public class ComponentTree extends TreeTable implements DataProvider {

    /**
     * Property names whose change alters the text shown for a node, so a change to any of them
     * calls for a node refresh rather than a rebuild.
     */
    public final static Collection<String> TREE_MUTATING_PROPERTIES = Collections.unmodifiableCollection(
            Arrays.asList(Properties.NAME.getName(), Properties.CAPTION.getName(), Properties.LABEL_VALUE.getName()));

    /**
     * ID given to selection events originating from this component.
     */
    public static final String COMPONENT_TREE_ID = "ComponentTreeId";

    /**
     * The DnD action used by this component.
     */
    static final int DND_ACTION = DnDConstants.ACTION_MOVE;

    /**
     * Column index of the column containing type of the item.
     */
    private static final int TYPE_COLUMN = 1;

    /**
     * Supplies the project and the service factory id; every service lookup in this tree goes
     * through it.
     */
    private final OutlinePanel outlineTreeParent;

    /**
     * Both listeners are single instances so that removal by identity finds the same object that
     * was added.
     */
    private final transient OutlineSelectionListener outlineSelectionListener = new OutlineSelectionListener();
    private final transient ModelSelectionListener modelSelectionListener = new ModelSelectionListener();
    /**
     * Are the selection listeners installed?
     */
    private boolean selectionListenersInstalled;

    /**
     * Name shown for the root tree node.
     */
    private String designName;

    /**
     * Replaced on every model rebuild; it is null until the first rebuild, so drag hover updates
     * must not run before then.
     */
    private NameCellRenderer nameCellRenderer;

    /**
     * Constructor.
     *
     * @param outlineTreeParent component containing this tree
     */
    public ComponentTree(OutlinePanel outlineTreeParent) {
        // Starts with an empty root and no design; the real content is built later by initModel,
        // once the service factory is reachable.
        super(createTableModel(outlineTreeParent.getProject(), null));
        this.outlineTreeParent = outlineTreeParent;
        addDndSupport();
        PopupHandler.installPopupHandler(this, createPopup(), "unknown", ActionManager.getInstance());
    }

    /**
     * The returned root node is always an unnamed holder with at most one child, the design root,
     * which is why hasRoot compares the child count with 1.
     */
    private static TreeTableModel createTableModel(Project project, final DesignModel model) {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        if (model != null) {
            // The tree is read inside the model's read operation so that the component hierarchy
            // cannot change while it is being copied into nodes.
            model.invoke(new DesignModelReadOperation() {
                @Override
                public void execute(com.vaadin.designer.model.DesignModel.DesignModelReadAccess access) {
                    DesignComponent rootComponent = access.getRoot();
                    if (rootComponent != null) {
                        rootNode.add(createTree(project, rootComponent));
                    }
                }
            });
        }
        ColumnInfo[] columnInfos = new ColumnInfo[]{new NameColumnInfo(), new TypeColumnInfo()};
        return new ListTreeTableModel(rootNode, columnInfos);
    }

    /**
     * Recurses once per component, so a nesting depth of N uses N stack frames.
     */
    private static DefaultMutableTreeNode createTree(Project project, DesignComponent designComponent) {
        DefaultMutableTreeNode node = createTreeNode(project, designComponent);
        for (DesignComponent child : designComponent.getChildren()) {
            node.add(createTree(project, child));
        }
        return node;
    }

    private static DefaultMutableTreeNode createTreeNode(Project project, DesignComponent designComponent) {
        return new DefaultMutableTreeNode(new DesignComponentWrapper(project, designComponent.getId(),
                designComponent.getClassName()));
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        // A right click would otherwise start editing the name cell instead of letting the popup
        // menu open.
        if (e instanceof MouseEvent && ((MouseEvent) e).isPopupTrigger()) {
            return false;
        }
        return super.editCellAt(row, column, e);
    }

    private DefaultMutableTreeNode createTreeInsideLock(final Project project, final DesignComponent designComponent) {
        // Carries the built subtree out of the read operation, which cannot return a value itself.
        final Mutable<DefaultMutableTreeNode> result = new MutableObject();
        getDesignModel().invoke(new DesignModelReadOperation() {
            @Override
            public void execute(com.vaadin.designer.model.DesignModel.DesignModelReadAccess access) {
                result.setValue(createTree(project, designComponent));
            }
        });
        return result.getValue();
    }

    /**
     * Initializes the tree from the current design model.
     */
    public void initModel() {
        setModel(getDesignModel());
    }

    /**
     * Add a new child to given parent component. Inserts the new component on
     * the given index.
     *
     * @param parent The parent component.
     * @param child  The child to add.
     * @param index  The index where the child should be added in to the
     *               parent's children or -1 to add as the last child.
     */
    public void addChild(final DesignComponent parent, final DesignComponent child, int index) {

        // With a null parent this resolves to the invisible holder node, so a root component is
        // added directly under it.
        DefaultMutableTreeNode pn = findNodeForComponent(
                (DefaultMutableTreeNode) getTableModel().getRoot(), parent);

        if (pn == null) {
            // parent not displayed in tree
            return;
        }

        DefaultMutableTreeNode cn = findNodeForComponent(
                (DefaultMutableTreeNode) getTableModel().getRoot(), child);

        // Skipping a child that is already present keeps one node per component id, since the
        // search returns only the first match.
        if (cn != null) {
            // child is already in the tree
            return;
        }
        // Detached while the structure changes so that selection shifts caused by the insert are
        // not sent back to the selection service as user choices.
        removeSelectionListeners();

        // For example, a parent with 3 children and index -1 gives position 3, making the new node
        // the last child.
        int childIndex = index != -1 ? index : pn.getChildCount();

        DefaultMutableTreeNode childTree = createTreeInsideLock(outlineTreeParent.getProject(), child);

        ((DefaultTreeModel) getTree().getModel()).insertNodeInto(childTree, pn,
                childIndex);

        addSelectionListeners();

    }

    /**
     * Remove the given component from the tree. The component should not be a
     * root element.
     *
     * @param component The component to remove from tree.
     */
    public void removeChild(final DesignComponent component) {

        DefaultMutableTreeNode cn = findNodeForComponent(
                (DefaultMutableTreeNode) getTableModel().getRoot(), component);

        if (cn == null) {
            // component not displayed in tree
            return;
        }

        // Removing a selected node changes the tree selection; with the listeners attached, that
        // change would be posted to the service.
        removeSelectionListeners();

        // selection listeners are detached while the tree structure changes
        ((DefaultTreeModel) getTree().getModel())
                .removeNodeFromParent(cn);

        addSelectionListeners();
    }

    /**
     * Set design name for the root element.
     *
     * @param designName The new design name.
     */
    public void setDesignName(String designName) {
        this.designName = designName;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        String factoryId = getServiceFactoryId();
        // Listeners are attached only when the selection service can be looked up; otherwise
        // getSelectionService would have no provider to return.
        if (factoryId != null && ServiceFactory.isProviderAvailable(factoryId)) {
            addSelectionListeners();
        }
    }

    @Override
    public void removeNotify() {
        // Checked before super.removeNotify so the listeners are released while the component is
        // still attached.
        String factoryId = getServiceFactoryId();
        if (factoryId != null && ServiceFactory.isProviderAvailable(factoryId)) {
            removeSelectionListeners();
        }
        super.removeNotify();
    }


    private void addModelSelectionListener() {
        getSelectionService().addSelectionListener(modelSelectionListener);
    }

    private void removeModelSelectionListener() {
        getSelectionService().removeSelectionListener(modelSelectionListener);
    }

    /**
     * Guards against adding the same listener twice, which would post each selection to the
     * service twice.
     */
    private void addOutlineSelectionListener() {
        // Only add the listener if it has not been added before
        for (TreeSelectionListener l : getTree()
                .getTreeSelectionListeners()) {
            if (l == outlineSelectionListener) {
                return;
            }
        }

        getTree().addTreeSelectionListener(outlineSelectionListener);
    }

    private void removeOutlineSelectionListener() {
        getTree().removeTreeSelectionListener(outlineSelectionListener);
    }

    /**
     * Gets the drop position (ABOVE, MIDDLE, BELOW) in relation to the hovered
     * component.
     *
     * @param point The point in coordinates relative to this tree component
     *              where to get the drop location.
     * @return the drop position.
     */
    ComponentTreeDropLocation getComponentTreeDropLocation(Point point) {
        int row = rowAtPoint(point);

        // Column 0 is the name column; the row height sets how tall the above and below bands are.
        return ComponentTreeDropLocation.get(getCellRect(row, 0, false), point.y,
                getRowHeight());
    }

    /**
     * Gets the target drop position constant used in transferable objects.
     *
     * @param point The point in coordinates relative to this tree component
     *              where to get the drop location.
     * @return the target drop position.
     * @see TargetPosition
     * @see #getComponentTreeDropLocation(Point)
     */
    TargetPosition getComponentTargetDropLocation(Point point) {
        ComponentTreeDropLocation treeLocation = getComponentTreeDropLocation(point);
        // Maps the visual band to the model's insertion position: the upper band inserts before
        // the target, the middle puts it inside, the lower band inserts after.
        switch (treeLocation) {
            case ABOVE:
                return TargetPosition.BEFORE;
            case MIDDLE:
                return TargetPosition.TO;
            case BELOW:
                return TargetPosition.AFTER;
            default:
                throw new AssertionError("unknown position constant " + treeLocation);
        }
    }

    /**
     * Gets the drop target item based on position in this tree component.
     *
     * @param point The point in coordinates relative to this tree component
     *              where to get the drop component.
     * @return the target component wrapper
     */
    @Nullable
    DesignComponentWrapper getDesignComponentTargetTarget(Point point) {
        if (point == null) {
            return null;
        }
        int row = rowAtPoint(point);
        if (row < 0) {
            return null;
        }
        TreePath path = getTree().getPathForRow(row);
        return getUserObject(path);
    }

    /**
     * Get whether the target is the root element or not.
     *
     * @param point The point in coordinates relative to this tree component
     *              where to get the drop component.
     * @return is the target row the root element or not.
     * @see #rowAtPoint(Point)
     */
    boolean isRootTarget(Point point) {
        // Row 0 is the design root only when the holder node is hidden; with the root visible it
        // is the holder row.
        return rowAtPoint(point) == 0;
    }

    /**
     * Create a {@link Transferable} object based on currently-selected item to be dragged, or {@code null}
     * if there is no selection in this tree.
     *
     * @return The transferable item or {@code null}
     */
    Transferable createTransferable() {
        DesignComponentWrapper selectedComponent = getTreeSelection();
        if (selectedComponent == null) {
            return null;
        }
        return new DraggedComponentTransferable(selectedComponent);
    }

    @SuppressWarnings("unchecked")
    private SelectionService<DesignComponentId> getSelectionService() {
        return (SelectionService<DesignComponentId>) ServiceFactory
                .getService(getServiceFactoryId(), SelectionService.class);
    }

    void setHoverOnRow(Integer row, Cursor cursor, ComponentTreeDropLocation position) {
        // Repaints only when the row, band or cursor actually changes, because drag events arrive
        // at a high rate.
        if (!Objects.equals(nameCellRenderer.getDropRow(), row) ||
                !Objects.equals(nameCellRenderer.getComponentTreeDropLocation(), position) ||
                !Objects.equals(getCursor(), cursor)) {
            nameCellRenderer.setDropRow(row);
            nameCellRenderer.setComponentTreeDropLocation(position);
            setCursor(cursor);
            repaint();
        }
    }

    boolean hasRoot() {
        return getTree().getModel().getChildCount(getTree().getModel().getRoot()) == 1;
    }

    private DefaultActionGroup createPopup() {
        DefaultActionGroup actionGroup = new DefaultActionGroup() {
            @Override
            public void update(AnActionEvent event) {
                // Hides the whole menu when nothing is selected, because every entry in it acts on
                // the selected component.
                Object selectedItem = event.getData(PlatformDataKeys.SELECTED_ITEM);
                boolean visible = selectedItem != null;
                event.getPresentation().setVisible(visible);
            }
        };
        actionGroup.add(new ReplaceWithActionGroup(this));
        actionGroup.add(new WrapActionGroup(this));
        actionGroup.addSeparator();

        ActionManager am = ActionManager.getInstance();
        actionGroup.add(am.getAction("$Copy"));
        actionGroup.add(am.getAction("$Cut"));
        actionGroup.add(am.getAction("$Paste"));
        actionGroup.add(am.getAction("$Delete"));
        return actionGroup;
    }

    private void addDndSupport() {
        // Custom transfer handler, drop target and drag gesture recognizer for moving components
        setDragEnabled(true);
        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                // Only moves are offered, so a drag never copies a component.
                return DND_ACTION;
            }
        });
        setDropTarget(new DropTarget(this, new OutlineDropTargetListener(this)));
        DragSource defaultDragSource = DragSource.getDefaultDragSource();
        defaultDragSource.createDefaultDragGestureRecognizer(this, DND_ACTION,
                new OutlineDragGestureListener(this));
    }

    @Nullable
    private DesignComponentWrapper getTreeSelection() {
        int selectedRow = getSelectedRow();
        if (selectedRow < 0) {
            return null;
        }
        TreePath path = getTree().getPathForRow(selectedRow);
        return getUserObject(path);
    }

    private void setTreeSelection(DesignComponentId id) {
        // An empty holder node means no design is loaded, and there is nothing to select.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTree().getModel().getRoot();
        if (root.getChildCount() == 0) {
            return;
        }
        DefaultMutableTreeNode rootComponent = (DefaultMutableTreeNode) root.getFirstChild();

        DefaultMutableTreeNode c = findNodeForComponentId(rootComponent, id);
        if (c != null) {
            TreePath path = new TreePath(c.getPath());
            // A leaf cannot be expanded, so its parent is expanded to make the leaf row visible.
            if (c.isLeaf()) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) c.getParent();
                getTree().expandPath(new TreePath(parent.getPath()));
            } else {
                getTree().expandPath(path);
            }
            int row = getTree().getRowForPath(path);
            // A row of -1 means the path is still hidden under a collapsed ancestor, so nothing is
            // selected.
            if (row > -1) {
                getSelectionModel().setSelectionInterval(row, row);
                scrollRectToVisible(getCellRect(row, 0, false));
            }
        }


    }

    /**
     * Sets the model for this outline. The root node is examined, model is created
     * and listener is added for showing new selections.
     *
     * @param design The root of the design to create model for.
     */
    private void setModel(DesignModel design) {
        // Rebuilding replaces every node; the listeners come back only after the selection has
        // been restored from the service, so that restore is not echoed back.
        removeSelectionListeners();

        setModel(createTableModel(outlineTreeParent.getProject(), design));
        // The holder row is shown, and labelled through the renderer, only when a design name has
        // been set.
        setRootVisible(designName != null);
        initListSelectionModel();
        getColumnModel().getColumn(TYPE_COLUMN).setCellRenderer(new TypeCellRenderer());
        nameCellRenderer = new NameCellRenderer(designName);
        setTreeCellRenderer(nameCellRenderer);
        TreeUtil.expandAll(getTree());

        setSelectionFromService();
        addSelectionListeners();
    }

    private void initListSelectionModel() {
        // Single selection for both the table and the tree, wrapped in root-ignoring selection models
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel listSelectionModel = getSelectionModel();
        // The wrap is checked first because this runs on every rebuild, and wrapping twice would
        // stack the wrappers.
        if (!(listSelectionModel instanceof RootIgnorantListSelectionModel)) {
            setSelectionModel(new RootIgnorantListSelectionModel(listSelectionModel));
        }

        TreeSelectionModel treeSelectionModel = getTree().getSelectionModel();
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        if (!(treeSelectionModel instanceof RootIgnorantTreeSelectionModel)) {
            getTree().setSelectionModel(new RootIgnorantTreeSelectionModel(treeSelectionModel));
        }
    }

    /**
     * Gets the currently edited design model for this outline.
     *
     * @return current design model
     */
    @SuppressWarnings("unchecked")
    public DesignModel getDesignModel() {
        ModelService<DesignModel> modelService = (ModelService<DesignModel>)
                ServiceFactory.getService(getServiceFactoryId(), ModelService.class);
        // Fails with a NullPointerException when no model service is registered for the factory
        // id.
        return modelService.getModel();
    }

    @Nullable
    @Override
    public Object getData(@NonNls String dataId) {
        // Answers the popup's visibility check; every other key is handed to the active designer's
        // keyboard actions.
        if (PlatformDataKeys.SELECTED_ITEM.is(dataId)) {
            return getTreeSelection();
        }
        VaadinDesignWebEditor designer = DesignUtil.getActiveDesigner(outlineTreeParent.getProject());
        if (designer == null) {
            return null;
        }
        return designer.getKeyboardActionsProvider().getData(dataId);
    }

    /**
     * Detach the listeners from SelectionService.
     */
    public void detachListeners() {
        removeSelectionListeners();
    }

    public String getServiceFactoryId() {
        return outlineTreeParent.getServiceFactoryId();
    }

    /**
     * Find the node of the component with the given id from the tree.
     *
     * @param node       The node from which to search the tree.
     * @param selectedId The selected component id.
     * @return The tree node which contains the selected component or
     * {@code null} if not found.
     */
    private static DefaultMutableTreeNode findNodeForComponentId(DefaultMutableTreeNode node,
                                                                 DesignModel.DesignComponentId selectedId) {
        // Check if node user object component is the selectedComponent

        DesignComponentWrapper dc = (DesignComponentWrapper) node
                .getUserObject();

        // The holder node has no user object, so a null check is needed before comparing ids.
        if (dc != null && dc.getDesignComponentId().equals(selectedId)) {
            return node;
        }
        // Search children recursively
        Enumeration<?> e = (Enumeration<?>) node.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = findNodeForComponentId((DefaultMutableTreeNode) e
                    .nextElement(), selectedId);
            if (n != null) {
                return n;
            }
        }

        // Not found
        return null;

    }

    private static DefaultMutableTreeNode findNodeForComponent(DefaultMutableTreeNode root,
                                                               DesignComponent designComponent) {
        if (designComponent == null) {
            // A null component stands for the holder node itself, which lets callers add a root
            // component.
            return root;
        }

        return findNodeForComponentId(root, designComponent.getId());
    }

    private static DesignComponentWrapper getUserObject(TreePath path) {
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return node == null ? null : (DesignComponentWrapper) node.getUserObject();
    }

    /**
     * Shows drag-n-drop indicator on the component tree.
     *
     * @param location The location of the drag pointer.
     */
    void showDndIndicator(Point location) {
        int row = rowAtPoint(location);
        final Cursor cursor = DragSource.DefaultMoveDrop;
        ComponentTreeDropLocation position = getComponentTreeDropLocation(location);
        setHoverOnRow(row, cursor, position);
    }

    /**
     * Removes the drag-n-drop indicator from tree.
     */
    void clearDndIndicator() {
        setHoverOnRow(null, null, null);
    }

    private void addSelectionListeners() {
        // This flag makes add and remove safe to call in nested pairs; only the outermost pair
        // does any work.
        if (selectionListenersInstalled) {
            return;
        }
        selectionListenersInstalled = true;
        addOutlineSelectionListener();
        addModelSelectionListener();
    }


    private void removeSelectionListeners() {
        if (!selectionListenersInstalled) {
            return;
        }
        selectionListenersInstalled = false;
        removeOutlineSelectionListener();
        removeModelSelectionListener();
    }

    private void setSelectionFromService() {
        Selection<DesignComponentId> selection = getSelectionService().getSelection();
        if (selection != null) {
            DesignComponentId selectedId = selection.get();
            setTreeSelection(selectedId);
        } else {
            getSelectionModel().clearSelection();
        }
    }

    /*
    * Update the node as there are property changes that affects the name shown
    * */
    public void nodeUpdated(DesignComponent designComponent) {
        // Assumes a design root exists; with an empty tree getFirstChild throws. A component that
        // is not shown gives a null node.
        DefaultMutableTreeNode rootTree = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) getTree().getModel().getRoot()).getFirstChild();

        DefaultMutableTreeNode updateNode = findNodeForComponentId(rootTree, designComponent.getId());

        ((DefaultTreeModel) getTableModel()).nodeChanged(updateNode);
    }

    private class OutlineSelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // Deselection events are ignored; only a newly selected path is posted to the service.
            if (!e.isAddedPath()) {
                return;
            }
            DesignComponentWrapper comp = getUserObject(e.getPath());

            if (comp == null) {
                return;
            }

            // Detached so that the service's change event, sent back to this tree, does not select
            // the same node again.
            removeSelectionListeners();
            // Change the selection within the service
            Selection<DesignComponentId> newSelection = new Selection<>(
                    comp.getDesignComponentId());
            getSelectionService().setSelection(newSelection, COMPONENT_TREE_ID);
            addSelectionListeners();
        }

    }

    private class ModelSelectionListener implements SelectionListener {

        @Override
        public void onSelectionAboutToChange(SelectionEvent selectionEvent) {
        }

        @Override
        public void onSelectionChange(final SelectionEvent event) {
            // Service events may come from outside the UI thread, so Swing changes are moved onto
            // the event thread.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeSelectionListeners();
                    // Update tree selection based on the model changes
                    Selection<DesignComponentId> newSelection = event.getSelection();
                    if (newSelection != null) {
                        DesignComponentId selectedId = newSelection.get();
                        setTreeSelection(selectedId);
                    } else {
                        getSelectionModel().clearSelection();
                    }
                    addSelectionListeners();
                }
            });
        }
    }
}
