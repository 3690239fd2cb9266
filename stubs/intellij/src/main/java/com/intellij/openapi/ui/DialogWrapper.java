// Stand-in for the IntelliJ Platform: a dialog: the subclass's centre panel above a row of action buttons (OK and Cancel by default).
package com.intellij.openapi.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final Window owner;
    private final Action okAction;
    private final Action cancelAction;
    private final AsyncResult<Boolean> closed = new AsyncResult<>();
    private JDialog dialog;
    private String title;
    private boolean modal = true;
    private int exitCode = CANCEL_EXIT_CODE;

    protected DialogWrapper(Project project) {
        this(projectWindow(project));
    }

    /**
     * applicationModalIfPossible is ignored here, unlike the platform.
     */
    protected DialogWrapper(Project project, boolean canBeParent, boolean applicationModalIfPossible) {
        this(projectWindow(project));
    }

    protected DialogWrapper(boolean canBeParent) {
        this((Window) null);
    }

    protected DialogWrapper(Component parent, boolean canBeParent) {
        this(parent == null ? null : SwingUtilities.getWindowAncestor(parent));
    }

    private DialogWrapper(Window owner) {
        this.owner = owner;
        okAction = new AbstractAction("OK") {
            @Override
            public void actionPerformed(ActionEvent e) {
                doOKAction();
            }
        };
        cancelAction = new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        };
    }

    static Window projectWindow(Project project) {
        if (project == null || project.isDisposed()) {
            return null;
        }
        return SwingUtilities.getWindowAncestor(ToolWindowManagerImpl.getImpl(project).getComponent());
    }

    protected abstract JComponent createCenterPanel();

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    /**
     * A help id adds no Help button here, unlike the platform, which shows one when this is not
     * null.
     */
    protected String getHelpId() {
        return null;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    protected void setOKButtonText(String text) {
        okAction.putValue(Action.NAME, text);
    }

    protected void setOKActionEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /**
     * Ignored here: the window's X always cancels, while on the platform false keeps the dialog
     * open.
     */
    public void setCrossClosesWindow(boolean crossClosesWindow) {
    }

    /**
     * Builds the dialog: the centre panel and the buttons of createActions().
     */
    protected void init() {
        dialog = new JDialog(owner, title);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent center = createCenterPanel();
        if (center != null) {
            content.add(center, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : createActions()) {
            JButton button = new JButton(action);
            buttons.add(button);
            if (action == okAction) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Escape cancels, as in the IDE.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Shows the dialog; a modal one returns when it is closed.
     */
    public void show() {
        if (dialog == null) {
            throw new IllegalStateException("init() was not called");
        }
        dialog.setModalityType(modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        final JComponent focused = getPreferredFocusedComponent();
        if (focused != null) {
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    focused.requestFocusInWindow();
                }
            });
        }
        if (modal) {
            Application.modalDialogOpened(true);
            try {
                dialog.setVisible(true);
            } finally {
                Application.modalDialogOpened(false);
            }
        } else {
            dialog.setVisible(true);
        }
    }

    /**
     * Shows a modal dialog and tells whether it was closed with OK.
     */
    public boolean showAndGet() {
        // A non-modal dialog is shown and its current exit code read; the platform throws instead.
        show();
        return isOK();
    }

    /**
     * Shows the dialog; the result tells, once it is closed, whether that was with OK.
     */
    public AsyncResult<Boolean> showAndGetOk() {
        show();
        return closed;
    }

    public int getExitCode() {
        return exitCode;
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
        closed.setDone(exitCode == OK_EXIT_CODE);
    }
}
