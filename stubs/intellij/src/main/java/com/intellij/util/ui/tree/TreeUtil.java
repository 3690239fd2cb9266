// Stand-in for the IntelliJ Platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
    /**
     * Expands every node; rows added by an expansion are expanded in turn.
     */
    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }
}
