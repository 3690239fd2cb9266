/*
 * Toolbar action for sending fatal designer errors by email. It starts hidden, and update shows it
 * only after setVisibleReportError(true) is called. When run, it gets the fatal errors from the
 * shared ErrorMessagePool. If there are any, it builds one message holding a fixed text, the
 * project's system information and each error's throwable text, and sends it with a subject made
 * of a fixed text and the plugin version.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.log.ErrorMessagePool;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;

import java.util.List;

import javax.swing.Icon;

public class ReportErrorAction extends AnAction {

    public static final String REPORT_ERROR_ACTION_ID = ReportErrorAction.class.getName();

    private static final Icon REPORT_ICON = DesignerIconLoader.getToolIcon("error_report");

    private final Project project;
    /**
     * Volatile so a visibility set from any thread is seen by update; false until
     * setVisibleReportError turns it on.
     */
    private volatile boolean visibleReportError;

    public ReportErrorAction(Project project) {
        super(Messages.EDITOR_TOOLBAR_REPORT_ERROR, Messages.EDITOR_TOOLBAR_REPORT_ERROR, REPORT_ICON);

        this.project = project;
        this.visibleReportError = false;
    }

    @Override
    public void update(AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        presentation.setVisible(isVisibleReportError());
        super.update(e);
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        List<IdeaLoggingEvent> designerFatalErrors = ErrorMessagePool.getInstance().drainFatalErrors();
        // With no pending fatal errors, no mail is composed or sent at all.
        if (designerFatalErrors.isEmpty()) {
            return;
        }

        final StringBuilder bodyStringBuilder = new StringBuilder();
        bodyStringBuilder.append(Messages.MAIL_BODY_REPORT_ERROR);
        bodyStringBuilder.append("\n");
        bodyStringBuilder.append(DesignerPluginUtil.getSystemInfo(project));

        // Each error gets its own section: for two errors the body ends with two blocks, each made
        // of a blank line, an "Error: " line and that error's throwable text.
        for (IdeaLoggingEvent error : designerFatalErrors) {
            bodyStringBuilder.append("\n\n");
            bodyStringBuilder.append("Error: ");
            bodyStringBuilder.append("\n");
            bodyStringBuilder.append(error.getThrowableText());
        }

        final String body = bodyStringBuilder.toString();
        DesignerPluginUtil.sendMail(Messages.MAIL_SUBJECT_REPORT_ERROR + " " + DesignerPluginUtil.getPluginVersion(),
                "feedback@mail.example", body);
    }

    public boolean isVisibleReportError() {
        return visibleReportError;
    }

    public void setVisibleReportError(boolean visibleReportError) {
        this.visibleReportError = visibleReportError;
    }

    public Project getProject() {
        return project;
    }
}
