/*
 * Fills the shared license dialog with the texts for a user without a license. Unlike the trial
 * and expired dialogs it overrides the footer, so the base constructor adds a fifth row whenever
 * that message is non-empty.
 */
package com.vaadin.designer.intellij.licensing;

import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.Messages;

public class UnlicensedDialog extends AbstractLicenseDialog {

    public UnlicensedDialog(Project project) {
        super(project);
    }

    @Override
    protected String getCaptionText() {
        return Messages.LICENSE_DIALOG_UNLICENSED_CAPTION;
    }

    @Override
    protected String getHeaderText() {
        return Messages.LICENSE_DIALOG_UNLICENSED_HEADER;
    }

    @Override
    protected String getFooterText() {
        return Messages.LICENSE_DIALOG_UNLICENSED_FOOTER;
    }

    @Override
    protected String getLicenseUrlTitle() {
        return Messages.LICENSE_DIALOG_UNLICENSED_URL_TITLE;
    }

    @Override
    protected String getOKButtonTitle() {
        return Messages.LICENSE_DIALOG_UNLICENSED_OK;
    }
}
