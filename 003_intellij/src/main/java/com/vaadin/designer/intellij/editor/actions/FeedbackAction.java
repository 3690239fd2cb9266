/*
 * Toolbar action that composes a feedback email and hands it to the plugin's mail helper. The IDE
 * calls update to show or hide the button from a flag that starts true and can be changed through
 * the setter. actionPerformed builds the subject from a fixed message plus the plugin version, and
 * the body from a fixed text, a blank line and the project's system information.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;

import javax.swing.Icon;

public class FeedbackAction extends AnAction {
	public static final String FEEDBACK_ACTION_ID = "VaadinEditorFeedbackAction";

	private static final Icon FEEDBACK_ICON = DesignerIconLoader
			.getToolIcon("feedback");

	private final Project project;
	/**
	 * Volatile so a value written by setVisibleFeedback on one thread is seen by update on
	 * another.
	 */
	private volatile boolean visibleFeedback; // decide whether it's visible or
												// not

	public FeedbackAction(Project project) {
		super(Messages.EDITOR_TOOLBAR_PROVIDE_FEEDBACK,
				Messages.EDITOR_TOOLBAR_PROVIDE_FEEDBACK, FEEDBACK_ICON);
		this.project = project;
		this.visibleFeedback = true;
	}

	@Override
	public void update(AnActionEvent e) {
		Presentation presentation = e.getPresentation();
		presentation.setVisible(isVisibleFeedback());
		super.update(e);
	}

	@Override
	public void actionPerformed(AnActionEvent e) {
		final String subject = Messages.MAIL_SUBJECT_PROVIDE_FEEDBACK + " "
				+ DesignerPluginUtil.getPluginVersion();
		final String to = "feedback@mail.example";
		final StringBuilder message = new StringBuilder();
		message.append(Messages.MAIL_BODY_PROVIDE_FEEDBACK).append("\n\n");
		message.append(DesignerPluginUtil.getSystemInfo(project));

		DesignerPluginUtil.sendMail(subject, to, message.toString());
	}

	public boolean isVisibleFeedback() {
		return visibleFeedback;
	}

	public void setVisibleFeedback(boolean visibleFeedback) {
		this.visibleFeedback = visibleFeedback;
	}

	public Project getProject() {
		return project;
	}

}
