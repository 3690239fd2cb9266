// Stand-in for the IntelliJ Platform: a table.
package com.intellij.ui.table;

import javax.swing.JTable;

public class JBTable extends JTable {
    public JBTable() {
    }
}
