// Stand-in for the IntelliJ Platform: a tree model with columns; the column whose class is TreeTableModel shows the tree.
package com.intellij.ui.treeStructure.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
