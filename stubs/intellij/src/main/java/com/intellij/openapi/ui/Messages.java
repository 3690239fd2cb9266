// Stand-in for the IntelliJ Platform: message dialogs.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.project.Project;

import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {
    public static final int OK = 0;
    public static final int CANCEL = 2;

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static void showWarningDialog(Project project, String message, String title) {
        showMessage(DialogWrapper.projectWindow(project), message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        showMessage(DialogWrapper.projectWindow(project), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorDialog(String message, String title) {
        showMessage(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoMessage(Project project, String message, String title) {
        showMessage(DialogWrapper.projectWindow(project), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfoMessage(String message, String title) {
        showMessage(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * OK or CANCEL.
     */
    public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
        Application.modalDialogOpened(true);
        try {
            int answer = JOptionPane.showConfirmDialog(DialogWrapper.projectWindow(project), message, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, icon);
            return answer == JOptionPane.OK_OPTION ? OK : CANCEL;
        } finally {
            Application.modalDialogOpened(false);
        }
    }

    private static void showMessage(Window parent, String message, String title, int type) {
        Application.modalDialogOpened(true);
        try {
            JOptionPane.showMessageDialog(parent, message, title, type);
        } finally {
            Application.modalDialogOpened(false);
        }
    }
}
