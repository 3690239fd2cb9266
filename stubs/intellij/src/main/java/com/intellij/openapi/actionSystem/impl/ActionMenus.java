// Stand-in for the IntelliJ Platform: builds Swing menus from action groups.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ActionMenus {
    /**
     * A popup menu with the visible children of the group, updated for the data context of
     * {@code invoker}; null when the group itself is hidden.
     */
    public static JPopupMenu createPopupMenu(ActionGroup group, Component invoker) {
        DataContext context = DataManager.getInstance().getDataContext(invoker);
        Presentation presentation = group.getTemplatePresentation().clone();
        AnActionEvent event = new AnActionEvent(null, context, null, presentation, null, 0);
        group.update(event);
        if (!presentation.isVisible()) {
            return null;
        }
        JPopupMenu menu = new JPopupMenu();
        fill(menu, group, context);
        return menu;
    }

    private static void fill(JComponent menu, ActionGroup group, DataContext context) {
        AnActionEvent groupEvent = new AnActionEvent(null, context, null, group.getTemplatePresentation().clone(), null, 0);
        boolean separatorPending = false;
        for (final AnAction child : group.getChildren(groupEvent)) {
            if (child instanceof Separator) {
                separatorPending = menu.getComponentCount() > 0;
                continue;
            }
            final Presentation presentation = child.getTemplatePresentation().clone();
            final AnActionEvent event = new AnActionEvent(null, context, null, presentation, null, 0);
            child.update(event);
            if (!presentation.isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup()) {
                fill(menu, (ActionGroup) child, context);
                continue;
            }
            JMenuItem item;
            if (child instanceof ActionGroup) {
                JMenu submenu = new JMenu(presentation.getText());
                fill(submenu.getPopupMenu(), (ActionGroup) child, context);
                if (submenu.getMenuComponentCount() == 0 && ((ActionGroup) child).hideIfNoVisibleChildren()) {
                    continue;
                }
                item = submenu;
            } else {
                item = child instanceof ToggleAction ? new JCheckBoxMenuItem(presentation.getText(),
                        Boolean.TRUE.equals(presentation.getClientProperty(ToggleAction.SELECTED_PROPERTY)))
                        : new JMenuItem(presentation.getText());
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        child.actionPerformed(event);
                    }
                });
            }
            item.setIcon(presentation.getIcon());
            item.setToolTipText(presentation.getDescription());
            item.setEnabled(presentation.isEnabled());
            if (separatorPending) {
                menu.add(new JPopupMenu.Separator());
                separatorPending = false;
            }
            menu.add(item);
        }
    }
}
