// Stand-in for the IntelliJ Platform: the contents of a tool window, shown as tabs when there are several.
package com.intellij.ui.content;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ContentManager {
    private static final ContentFactory FACTORY = new ContentFactory();

    private final List<Content> contents = new CopyOnWriteArrayList<>();
    private final JPanel component = new JPanel(new BorderLayout());

    public ContentFactory getFactory() {
        return FACTORY;
    }

    public void addContent(Content content) {
        contents.add(content);
        layoutContents();
    }

    /**
     * The panel showing the contents.
     */
    public JComponent getComponent() {
        return component;
    }

    private void layoutContents() {
        component.removeAll();
        if (contents.size() == 1) {
            component.add(contents.get(0).getComponent(), BorderLayout.CENTER);
        } else if (!contents.isEmpty()) {
            JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
            for (Content content : contents) {
                tabs.addTab(content.getDisplayName(), content.getComponent());
            }
            component.add(tabs, BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
    }
}
