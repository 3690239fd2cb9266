// Stand-in for the IntelliJ Platform: a tool window: a title bar (icon, title, title actions, gear menu) over its contents.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionMenus;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ToolWindowImpl implements ToolWindowEx {
    private final ToolWindowManagerImpl manager;
    private final ContentManager contentManager = new ContentManager();
    private final JPanel component = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();
    private final JPanel titleActions = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
    private final JButton gearButton = new JButton("\u2699");
    private ActionGroup gearActions;
    private String title;
    private String stripeTitle;
    private boolean available = true;
    private boolean visible;

    ToolWindowImpl(ToolWindowManagerImpl manager, String id) {
        this.manager = manager;
        this.stripeTitle = id;
        JPanel titleBar = new JPanel(new BorderLayout());
        titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
        titleBar.add(titleLabel, BorderLayout.CENTER);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
        right.add(titleActions);
        gearButton.setFocusable(false);
        gearButton.setVisible(false);
        gearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = ActionMenus.createPopupMenu(gearActions, gearButton);
                if (menu != null) {
                    menu.show(gearButton, 0, gearButton.getHeight());
                }
            }
        });
        right.add(gearButton);
        titleBar.add(right, BorderLayout.EAST);
        component.add(titleBar, BorderLayout.NORTH);
        component.add(contentManager.getComponent(), BorderLayout.CENTER);
        updateTitle();
    }

    private void updateTitle() {
        String text = stripeTitle;
        if (title != null && !title.isEmpty()) {
            text = stripeTitle == null || stripeTitle.isEmpty() ? title : stripeTitle + ": " + title;
        }
        titleLabel.setText(text);
    }

    @Override
    public ContentManager getContentManager() {
        return contentManager;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    @Override
    public void setStripeTitle(String stripeTitle) {
        this.stripeTitle = stripeTitle;
        updateTitle();
    }

    @Override
    public void setSplitMode(boolean split, Runnable runnable) {
        // The split flag is ignored here; the platform moves the window to the split part of its
        // side.
        manager.layoutToolWindows();
        run(runnable);
    }

    @Override
    public void setAvailable(boolean available, Runnable runnable) {
        this.available = available;
        manager.layoutToolWindows();
        run(runnable);
    }

    @Override
    public void show(Runnable runnable) {
        visible = true;
        manager.layoutToolWindows();
        run(runnable);
    }

    /**
     * Shown when it is both available and opened.
     */
    @Override
    public boolean isVisible() {
        return visible && available;
    }

    @Override
    public void setTitleActions(AnAction... actions) {
        titleActions.removeAll();
        titleActions.add(ActionManager.getInstance().createActionToolbar("ToolwindowTitle",
                new DefaultActionGroup(actions), true).getComponent());
        titleActions.revalidate();
    }

    @Override
    public void setAdditionalGearActions(ActionGroup additionalGearActions) {
        this.gearActions = additionalGearActions;
        gearButton.setVisible(additionalGearActions != null);
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
