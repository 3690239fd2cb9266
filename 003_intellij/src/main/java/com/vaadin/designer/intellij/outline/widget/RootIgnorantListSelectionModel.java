package com.vaadin.designer.intellij.outline.widget;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The outline table's selection: the first row, the design's holder row, cannot be selected; all
 * else is left to the wrapped model.
 */
class RootIgnorantListSelectionModel implements ListSelectionModel {

    /**
     * Row 0 is the design's holder.
     */
    private static final int ROOT_ROW = 0;

    private final ListSelectionModel delegate;

    RootIgnorantListSelectionModel(ListSelectionModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        // An interval of the root alone is ignored and the selection stays as it was. An interval
        // touching the root is moved off it, e.g. (0, 3) selects rows 1 to 3, and (3, 0) becomes
        // (3, 1), keeping 3 as the anchor.
        if (!isRootOnly(index0, index1)) {
            delegate.setSelectionInterval(skipRoot(index0), skipRoot(index1));
        }
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
        if (!isRootOnly(index0, index1)) {
            delegate.addSelectionInterval(skipRoot(index0), skipRoot(index1));
        }
    }

    private static boolean isRootOnly(int index0, int index1) {
        // Only exactly (0, 0) counts.
        return index0 == ROOT_ROW && index1 == ROOT_ROW;
    }

    private static int skipRoot(int index) {
        // Only 0 is mapped, to 1; other values, -1 among them, pass unchanged.
        return index == ROOT_ROW ? ROOT_ROW + 1 : index;
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        // Removal passes unchanged because it cannot select the root.
        delegate.removeSelectionInterval(index0, index1);
    }

    @Override
    public int getMinSelectionIndex() {
        return delegate.getMinSelectionIndex();
    }

    @Override
    public int getMaxSelectionIndex() {
        return delegate.getMaxSelectionIndex();
    }

    @Override
    public boolean isSelectedIndex(int index) {
        return delegate.isSelectedIndex(index);
    }

    @Override
    public int getAnchorSelectionIndex() {
        return delegate.getAnchorSelectionIndex();
    }

    @Override
    public void setAnchorSelectionIndex(int index) {
        // The anchor and lead setters pass unchanged; the interval setters above are the ones
        // filtered.
        delegate.setAnchorSelectionIndex(index);
    }

    @Override
    public int getLeadSelectionIndex() {
        return delegate.getLeadSelectionIndex();
    }

    @Override
    public void setLeadSelectionIndex(int index) {
        delegate.setLeadSelectionIndex(index);
    }

    @Override
    public void clearSelection() {
        delegate.clearSelection();
    }

    @Override
    public boolean isSelectionEmpty() {
        return delegate.isSelectionEmpty();
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        delegate.insertIndexInterval(index, length, before);
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        delegate.removeIndexInterval(index0, index1);
    }

    @Override
    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        delegate.setValueIsAdjusting(valueIsAdjusting);
    }

    @Override
    public boolean getValueIsAdjusting() {
        return delegate.getValueIsAdjusting();
    }

    @Override
    public void setSelectionMode(int selectionMode) {
        delegate.setSelectionMode(selectionMode);
    }

    @Override
    public int getSelectionMode() {
        return delegate.getSelectionMode();
    }

    @Override
    public void addListSelectionListener(ListSelectionListener listener) {
        delegate.addListSelectionListener(listener);
    }

    @Override
    public void removeListSelectionListener(ListSelectionListener listener) {
        delegate.removeListSelectionListener(listener);
    }
}
