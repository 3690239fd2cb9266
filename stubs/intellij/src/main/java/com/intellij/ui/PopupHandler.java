// Stand-in for the IntelliJ Platform: shows an action group's popup menu on the platform's popup trigger.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.ActionMenus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class PopupHandler extends MouseAdapter {

    public abstract void invokePopup(java.awt.Component comp, int x, int y);

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            invokePopup(e.getComponent(), e.getX(), e.getY());
            e.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            invokePopup(e.getComponent(), e.getX(), e.getY());
            e.consume();
        }
    }

    public static PopupHandler installPopupHandler(JComponent component, final ActionGroup group, String place,
                                                   ActionManager actionManager) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(java.awt.Component comp, int x, int y) {
                JPopupMenu menu = ActionMenus.createPopupMenu(group, comp);
                if (menu != null && menu.getComponentCount() > 0) {
                    menu.show(comp, x, y);
                }
            }
        };
        component.addMouseListener(handler);
        return handler;
    }
}
