// Stand-in for the IntelliJ Platform: a toolbar action shown as a drop-down button; clicking it shows the actions of its popup group.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionMenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {

    protected ComboBoxAction() {
    }

    protected abstract DefaultActionGroup createPopupActionGroup(JComponent button);

    @Override
    public JComponent createCustomComponent(final Presentation presentation) {
        final JButton button = new JButton("\u25BE");
        button.setHorizontalTextPosition(JButton.LEFT);
        button.setFocusable(false);
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String text = presentation.getText();
                button.setText((text == null ? "" : text) + " \u25BE");
                button.setIcon(presentation.getIcon());
                button.setToolTipText(presentation.getDescription());
                button.setEnabled(presentation.isEnabled());
                button.setVisible(presentation.isVisible());
            }
        };
        presentation.addPropertyChangeListener(listener);
        listener.propertyChange(null);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(button);
            }
        });
        return button;
    }

    private void showPopup(JComponent button) {
        DefaultActionGroup group = createPopupActionGroup(button);
        JPopupMenu menu = ActionMenus.createPopupMenu(group, button);
        if (menu != null) {
            menu.show(button, 0, button.getHeight());
        }
    }

    /**
     * Nothing: the action shows only as its custom component, whose button shows the popup.
     */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
