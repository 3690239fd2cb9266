// Stand-in for the IntelliJ Platform: a panel split in two, one above the other or side by side.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JBSplitter extends JPanel {
    private final JSplitPane splitPane;

    public JBSplitter(boolean vertical) {
        super(new BorderLayout());
        splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setResizeWeight(0.5);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        add(splitPane, BorderLayout.CENTER);
    }

    public void setFirstComponent(JComponent component) {
        splitPane.setTopComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        splitPane.setBottomComponent(component);
    }
}
