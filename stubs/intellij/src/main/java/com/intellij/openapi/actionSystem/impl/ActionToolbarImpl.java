// Stand-in for the IntelliJ Platform: a toolbar panel with a button (or the custom component) for each action of a group, updated every half second while shown.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
    private static final Dimension BUTTON_SIZE = new Dimension(25, 25);

    private final ActionGroup group;
    private final boolean horizontal;
    private final List<Object[]> shown = new ArrayList<>();
    private final Timer timer;

    public ActionToolbarImpl(ActionGroup group, boolean horizontal) {
        super(new FlowLayout(FlowLayout.LEFT, 1, 1));
        this.group = group;
        this.horizontal = horizontal;
        if (!horizontal) {
            setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        }
        // Children are read only here, so actions added to the group later never show; the
        // platform's toolbar reads them again on each update.
        rebuild();
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateActionsImmediately();
            }
        });
        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if (isShowing()) {
                    timer.start();
                } else {
                    timer.stop();
                }
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    private void rebuild() {
        removeAll();
        shown.clear();
        List<AnAction> actions = new ArrayList<>();
        collect(group, actions);
        for (AnAction action : actions) {
            if (action instanceof Separator) {
                JSeparator separator = new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
                separator.setPreferredSize(horizontal ? new Dimension(3, BUTTON_SIZE.height) : new Dimension(BUTTON_SIZE.width, 3));
                add(separator);
                continue;
            }
            Presentation presentation = action.getTemplatePresentation().clone();
            JComponent component;
            if (action instanceof CustomComponentAction) {
                component = ((CustomComponentAction) action).createCustomComponent(presentation);
            } else {
                component = new ActionButton(action, presentation, null, BUTTON_SIZE);
            }
            shown.add(new Object[]{action, presentation, component});
            add(component);
        }
        updateActionsImmediately();
    }

    /**
     * Children of non-popup groups show inline.
     */
    private void collect(ActionGroup actionGroup, List<AnAction> actions) {
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(this), null,
                actionGroup.getTemplatePresentation().clone(), null, 0);
        for (AnAction child : actionGroup.getChildren(event)) {
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup() && !(child instanceof CustomComponentAction)) {
                collect((ActionGroup) child, actions);
            } else {
                actions.add(child);
            }
        }
    }

    @Override
    public void updateActionsImmediately() {
        for (Object[] entry : shown) {
            AnAction action = (AnAction) entry[0];
            Presentation presentation = (Presentation) entry[1];
            JComponent component = (JComponent) entry[2];
            if (component instanceof ActionButton) {
                ((ActionButton) component).updateAction();
            } else {
                AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(component), null,
                        presentation, null, 0);
                action.update(event);
                component.setVisible(presentation.isVisible());
                component.setEnabled(presentation.isEnabled());
            }
        }
        revalidate();
        repaint();
    }
}
