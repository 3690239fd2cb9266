/*
 * Yes/no question dialog asking whether to open the perspective, with a "remember" toggle that
 * starts unchecked. Every text comes from Messages. openDialog builds and opens it, then returns
 * it so the caller can read the chosen button and the toggle state.
 */
package com.vaadin.designer.eclipse.views;

import com.vaadin.designer.i18n.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

public class OpenPerspectiveDialog extends MessageDialogWithToggle {

	private OpenPerspectiveDialog(Shell parentShell) {
		// The show button comes first and is the default (index 0).
		super(
				parentShell,
				Messages.Perspective_open_dialog_title,
				null,
				Messages.Perspective_open_request,
				MessageDialog.QUESTION,
				new String[] { Messages.Perspective_show_perspective,
						Messages.Perspective_ignore_perspective },
				0, Messages.Perspective_remember_option, false);
	}

	public static OpenPerspectiveDialog openDialog(Shell shell) {
		OpenPerspectiveDialog dialog = new OpenPerspectiveDialog(shell);
		dialog.open();
		return dialog;
	}

	public boolean isOpenPerspectiveSelected() {
		// The first (show perspective) button returns the first custom button id
		if (getReturnCode() == IDialogConstants.INTERNAL_ID) {
			return true;
		} else {
			// Any other return code, including closing the dialog without pressing a button,
			// counts as not selected.
			return false;
		}
	}
}
