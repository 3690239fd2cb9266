/*
 * Defines the tree table's "Name" column. It passes each node through unchanged and declares
 * TreeTableModel as its class, so IntelliJ's tree table draws the tree hierarchy in this column.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;

import org.jetbrains.annotations.Nullable;

/**
 * A column for the 'Name' column in the tree table
 */
public class NameColumnInfo extends ColumnInfo {

    public NameColumnInfo() {
        super("Name");
    }

    @Nullable
    @Override
    public Object valueOf(Object o) {
        return o;
    }

    @Override
    public Class<?> getColumnClass() {
        return TreeTableModel.class;
    }
}
