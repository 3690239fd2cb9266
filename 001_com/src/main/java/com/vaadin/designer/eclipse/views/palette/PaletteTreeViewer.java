/*
 * Shows palette components as a JFace tree whose roots are the non-empty palette group names and
 * whose leaves are each group's class names, labelled by short class name with the component icon.
 * A PatternFilter narrows the tree to labels matching the search text, and both filter and
 * setComponents expand every node afterwards. Double-clicking a class row sends its class name to
 * the delegate's addComponent, and dragging a class row carries the delegate's snippet plus the
 * selection; group rows are excluded from both.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.model.Components;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.ComponentClassGroups;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 *
 * PaletteTreeViewer.
 */
public class PaletteTreeViewer implements PaletteViewer {

    /*
     * PaletteTreeViewer state
     */
    private final IProject project;
    /**
     * Matches the search text against labels; the leading wildcard lets it match anywhere in a
     * label, so "utton" finds "Button".
     */
    private final PatternFilter patternFilter;

    private TreeViewer treeViewer;
    private ComponentActionDelegate delegate;

    /**
     * Maps the ComponentClassGroups input to group names and each group name to its class names,
     * telling the root apart by identity with the stored input.
     */
    private ITreeContentProvider contentProvider = new ITreeContentProvider() {
        private ComponentClassGroups input;

        @Override
        public void dispose() {
            // NOP
        }

        @Override
        public Object[] getChildren(Object element) {
            // At the root, PALETTE_GROUP_NAMES order is kept and groups without classes are
            // dropped; if the second of two group names has no classes, only the first is
            // returned.
            if (element == input) {
                List<String> groups = new ArrayList<String>(Components.PALETTE_GROUP_NAMES.length);
                for (String group : Components.PALETTE_GROUP_NAMES) {
                    if (getChildren(group).length != 0) {
                        groups.add(group);
                    }
                }
                return groups.toArray(new Object[groups.size()]);

            } else if (ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, element)) {
                // Class name strings are the leaves; any other element has no children.
                return input.getClasses((String) element).toArray();
            } else {
                return new Object[0];
            }
        }

        @Override
        public Object[] getElements(Object element) {
            return getChildren(element);
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Group names report children even when empty, but getChildren never lists an empty
            // group at the root.
            if (element == input) {
                return true;
            } else if (ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, element)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // A null input leaves the previous input in place; input of any other type throws.
            if (newInput != null) {
                if (newInput instanceof ComponentClassGroups) {
                    this.input = (ComponentClassGroups) newInput;
                } else {
                    throw new RuntimeException("Wrong input type. Should be of type ComponentClassGroups.");
                }
            }
        }
    };

    private LabelProvider labelProvider = new LabelProvider() {
        @Override
        public Image getImage(Object element) {
            // Group names get no icon and their plain text; class names get the project's
            // component icon and the short class name, e.g. "com.example.ui.Button" becomes
            // "Button".
            if (ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, element)) {
                return null;
            } else {
                String className = (String) element;
                return ViewUtil.getComponentIcon(project, className);
            }
        }

        @Override
        public String getText(Object element) {
            if (ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, element)) {
                return super.getText(element);
            } else {
                return ClassUtils.getShortClassName((String) element);
            }
        }
    };

    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // Nothing happens before setDelegate is called, or when the selection is empty.
            if (delegate != null) {
                IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                if (!selection.isEmpty()
                        && !ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, selection.getFirstElement())) {
                    // A double click on a group row is ignored; only class names reach the delegate.
                    String className = selection.getFirstElement().toString();
                    delegate.addComponent(className);
                }
            }
        }
    };

    public PaletteTreeViewer(IProject project, Composite parent) {
        this.project = project;
        patternFilter = new PatternFilter();
        patternFilter.setIncludeLeadingWildcard(true);

        treeViewer = new TreeViewer(parent, SWT.TRANSPARENT);
        treeViewer.getTree().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        treeViewer.addFilter(patternFilter);
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);

        final TextTransfer tf = TextTransfer.getInstance();
        int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;

        // Besides the two text transfers, LocalSelectionTransfer carries the selected tree
        // elements themselves.
        treeViewer.addDragSupport(operations,
                new Transfer[] { tf, PlainTextTransfer.getInstance(), LocalSelectionTransfer.getTransfer() },
                new DragSourceAdapter() {
                    @Override
                    public void dragSetData(DragSourceEvent event) {
                        // Both drag callbacks cancel drags of group rows by setting doit to false,
                        // and both store the current selection in LocalSelectionTransfer before
                        // using its first element.
                        super.dragSetData(event);
                        if (isDragSourceValid(event)) {
                            IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                            LocalSelectionTransfer.getTransfer().setSelection(selection);
                            String data = selection.getFirstElement().toString();
                            event.data = delegate.getSnippet(data);
                            event.detail = DND.DROP_COPY;
                        } else {
                            event.doit = false;
                        }
                    }

                    @Override
                    public void dragStart(DragSourceEvent event) {
                        super.dragStart(event);
                        if (isDragSourceValid(event)) {
                            IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                            LocalSelectionTransfer.getTransfer().setSelection(selection);
                            String data = selection.getFirstElement().toString();
                            EditorController.setCurrentHTML5DraggedComponent(delegate.getSnippet(data));
                            event.image = ViewUtil.getComponentIcon(project, data);
                        } else {
                            event.doit = false;
                        }
                    }

                    // Valid when the first selected element is not a group name; only that first
                    // element is dragged, even when several rows are selected.
                    private boolean isDragSourceValid(DragSourceEvent event) {
                        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                        Object firstElement = selection.getFirstElement();
                        return !ArrayUtils.contains(Components.PALETTE_GROUP_NAMES, firstElement);
                    }
                });

        treeViewer.getTree().addMouseListener(mouseListener);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#filter(java.lang.String)
     */
    @Override
    public void filter(String text) {
        // refresh applies the new pattern to every node, and expandAll shows the matches inside
        // groups without manual expanding.
        patternFilter.setPattern(text);
        treeViewer.refresh();
        treeViewer.expandAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#getComponents()
     */
    @Override
    public ComponentClassGroups getComponents() {
        // Returns the viewer input last set by setComponents, which is null before the first call.
        return (ComponentClassGroups) treeViewer.getInput();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#getControl()
     */
    @Override
    public Control getControl() {
        return treeViewer.getControl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#setComponents(com.vaadin.designer.server.ComponentClassGroups)
     */
    @Override
    public void setComponents(ComponentClassGroups componentClassGroups) {
        // setInput runs the content provider's inputChanged, which records the groups as the root;
        // expandAll then opens every group.
        treeViewer.setInput(componentClassGroups);
        treeViewer.expandAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#setDelegate(com.vaadin.designer.eclipse.views.palette.ComponentActionDelegate)
     */
    @Override
    public void setDelegate(ComponentActionDelegate delegate) {
        this.delegate = delegate;
    }
}
