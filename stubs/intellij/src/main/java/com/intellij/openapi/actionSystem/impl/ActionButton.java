// Stand-in for the IntelliJ Platform: a toolbar button that shows an action's presentation and performs the action when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

public class ActionButton extends JToggleButton {
    private final AnAction action;
    private final Presentation presentation;

    /**
     * The place is ignored here; the platform's button puts it in every event it makes.
     */
    public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        this.action = action;
        this.presentation = presentation;
        setMinimumSize(minimumSize);
        setPreferredSize(minimumSize);
        setFocusable(false);
        setMargin(new java.awt.Insets(1, 1, 1, 1));
        presentation.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                showPresentation();
            }
        });
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                perform(e);
            }
        });
        showPresentation();
    }

    private void showPresentation() {
        setIcon(presentation.getIcon());
        setText(presentation.getIcon() == null ? presentation.getText() : null);
        if (getToolTipText() == null || presentation.getDescription() != null) {
            setToolTipText(presentation.getDescription() != null ? presentation.getDescription() : presentation.getText());
        }
        setEnabled(presentation.isEnabled());
        setVisible(presentation.isVisible());
        setSelected(Boolean.TRUE.equals(presentation.getClientProperty(ToggleAction.SELECTED_PROPERTY)));
        Dimension min = getMinimumSize();
        Dimension pref = super.getPreferredSize();
        if (pref.width < min.width || pref.height < min.height) {
            setPreferredSize(new Dimension(Math.max(pref.width, min.width), Math.max(pref.height, min.height)));
        }
    }

    /**
     * The action is updated first and performed only when enabled.
     */
    private void perform(ActionEvent e) {
        InputEvent input = new java.awt.event.MouseEvent(this, java.awt.event.MouseEvent.MOUSE_CLICKED,
                e.getWhen(), e.getModifiers(), 0, 0, 1, false);
        AnActionEvent event = new AnActionEvent(input, DataManager.getInstance().getDataContext(this), null,
                presentation, null, 0);
        action.update(event);
        if (presentation.isEnabled()) {
            action.actionPerformed(event);
        }
        showPresentation();
        ActionToolbarImpl toolbar = (ActionToolbarImpl) javax.swing.SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
        if (toolbar != null) {
            toolbar.updateActionsImmediately();
        }
    }

    /**
     * Calls update() of the action for this button's context.
     */
    void updateAction() {
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(this), null,
                presentation, null, 0);
        action.update(event);
        showPresentation();
    }
}
