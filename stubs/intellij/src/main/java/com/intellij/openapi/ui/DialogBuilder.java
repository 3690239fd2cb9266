// Stand-in for the IntelliJ Platform: builds a simple modal dialog from a title, a centre panel and buttons.
package com.intellij.openapi.ui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class DialogBuilder {
    private String title;
    private JComponent centerPanel;
    private final List<Action> actions = new ArrayList<>();
    private Wrapper wrapper;

    public DialogBuilder() {
        addOkAction();
        addCancelAction();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCenterPanel(JComponent centerPanel) {
        this.centerPanel = centerPanel;
    }

    public void removeAllActions() {
        actions.clear();
    }

    public void addOkAction() {
        actions.add(new AbstractAction("OK") {
            @Override
            public void actionPerformed(ActionEvent e) {
                wrapper.close(DialogWrapper.OK_EXIT_CODE);
            }
        });
    }

    public void addCancelAction() {
        actions.add(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                wrapper.close(DialogWrapper.CANCEL_EXIT_CODE);
            }
        });
    }

    public void addCloseButton() {
        actions.add(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                wrapper.close(DialogWrapper.CANCEL_EXIT_CODE);
            }
        });
    }

    /**
     * Shows the modal dialog and returns its exit code.
     */
    public int show() {
        wrapper = new Wrapper();
        wrapper.show();
        return wrapper.getExitCode();
    }

    private class Wrapper extends DialogWrapper {
        Wrapper() {
            super(false);
            setTitle(title);
            init();
        }

        @Override
        protected JComponent createCenterPanel() {
            return centerPanel;
        }

        @Override
        protected Action[] createActions() {
            return actions.toArray(new Action[0]);
        }
    }
}
