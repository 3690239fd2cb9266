package com.vaadin.designer.intellij.outline.widget;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The outline tree's selection: the tree's root, the design's holder node, cannot be selected;
 * all else is left to the wrapped model.
 */
class RootIgnorantTreeSelectionModel implements TreeSelectionModel {

    private final TreeSelectionModel delegate;

    RootIgnorantTreeSelectionModel(TreeSelectionModel delegate) {
        this.delegate = delegate;
    }

    private static boolean isRoot(TreePath path) {
        // The root's path has one element. A null path is not the root, so it reaches the delegate
        // unchanged.
        return path != null && path.getPathCount() == 1;
    }

    /**
     * A null array is passed on as null. Root entries are dropped and the rest keep their order,
     * so an array holding only the root becomes an empty array.
     */
    private static TreePath[] withoutRoot(TreePath[] paths) {
        if (paths == null) {
            return null;
        }
        List<TreePath> result = new ArrayList<>();
        for (TreePath path : paths) {
            if (!isRoot(path)) {
                result.add(path);
            }
        }
        return result.toArray(new TreePath[0]);
    }

    @Override
    public void setSelectionPath(TreePath path) {
        // Selecting the root alone leaves the current selection as it was. Through
        // setSelectionPaths, by contrast, the delegate gets an empty array.
        if (!isRoot(path)) {
            delegate.setSelectionPath(path);
        }
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        delegate.setSelectionPaths(withoutRoot(paths));
    }

    @Override
    public void addSelectionPath(TreePath path) {
        if (!isRoot(path)) {
            delegate.addSelectionPath(path);
        }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        delegate.addSelectionPaths(withoutRoot(paths));
    }

    @Override
    public void setSelectionMode(int mode) {
        delegate.setSelectionMode(mode);
    }

    @Override
    public int getSelectionMode() {
        return delegate.getSelectionMode();
    }

    @Override
    public void removeSelectionPath(TreePath path) {
        delegate.removeSelectionPath(path);
    }

    @Override
    public void removeSelectionPaths(TreePath[] paths) {
        // Removals pass unchanged because they cannot select the root.
        delegate.removeSelectionPaths(paths);
    }

    @Override
    public TreePath getSelectionPath() {
        return delegate.getSelectionPath();
    }

    @Override
    public TreePath[] getSelectionPaths() {
        return delegate.getSelectionPaths();
    }

    @Override
    public int getSelectionCount() {
        return delegate.getSelectionCount();
    }

    @Override
    public boolean isPathSelected(TreePath path) {
        return delegate.isPathSelected(path);
    }

    @Override
    public boolean isSelectionEmpty() {
        return delegate.isSelectionEmpty();
    }

    @Override
    public void clearSelection() {
        delegate.clearSelection();
    }

    @Override
    public void setRowMapper(RowMapper newMapper) {
        // The row getters below answer from the delegate's row mapping.
        delegate.setRowMapper(newMapper);
    }

    @Override
    public RowMapper getRowMapper() {
        return delegate.getRowMapper();
    }

    @Override
    public int[] getSelectionRows() {
        return delegate.getSelectionRows();
    }

    @Override
    public int getMinSelectionRow() {
        return delegate.getMinSelectionRow();
    }

    @Override
    public int getMaxSelectionRow() {
        return delegate.getMaxSelectionRow();
    }

    @Override
    public boolean isRowSelected(int row) {
        return delegate.isRowSelected(row);
    }

    @Override
    public void resetRowSelection() {
        delegate.resetRowSelection();
    }

    @Override
    public int getLeadSelectionRow() {
        return delegate.getLeadSelectionRow();
    }

    @Override
    public TreePath getLeadSelectionPath() {
        return delegate.getLeadSelectionPath();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    @Override
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        delegate.addTreeSelectionListener(listener);
    }

    @Override
    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        delegate.removeTreeSelectionListener(listener);
    }
}
