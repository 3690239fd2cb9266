// Stand-in for the IntelliJ Platform: the content of a tool window (the plug-in gives each tool window one).
package com.intellij.ui.content;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentManager {
    private static final ContentFactory FACTORY = new ContentFactory();

    private final JPanel component = new JPanel(new BorderLayout());

    public ContentFactory getFactory() {
        return FACTORY;
    }

    public void addContent(Content content) {
        component.removeAll();
        component.add(content.getComponent(), BorderLayout.CENTER);
        component.revalidate();
        component.repaint();
    }

    /**
     * The panel showing the content.
     */
    public JComponent getComponent() {
        return component;
    }
}
