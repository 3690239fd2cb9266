// Stand-in for the IntelliJ Platform: a tree table model over tree nodes, its columns given by ColumnInfos.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.util.ui.ColumnInfo;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ListTreeTableModel extends DefaultTreeModel implements TreeTableModel {
    private final ColumnInfo[] columns;

    public ListTreeTableModel(TreeNode root, ColumnInfo[] columns) {
        super(root);
        this.columns = columns;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column].getName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columns[column].getColumnClass();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValueAt(Object node, int column) {
        return columns[column].valueOf(node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isCellEditable(Object node, int column) {
        return columns[column].isCellEditable(node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, Object node, int column) {
        columns[column].setValue(node, value);
    }
}
