/*
 * Fills the shared license dialog with the texts for a trial license. Layout, the key field and
 * the OK-button rule all come from AbstractLicenseDialog, and no footer row is shown because the
 * default empty footer is kept.
 */
package com.vaadin.designer.intellij.licensing;

import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.Messages;

public class TrialLicenseDialog extends AbstractLicenseDialog {

    public TrialLicenseDialog(Project project) {
        super(project);
    }

    @Override
    protected String getCaptionText() {
        return Messages.LICENSE_DIALOG_TRIAL_CAPTION;
    }

    @Override
    protected String getHeaderText() {
        return Messages.LICENSE_DIALOG_TRIAL_HEADER;
    }

    @Override
    protected String getLicenseUrlTitle() {
        return Messages.LICENSE_DIALOG_TRIAL_URL_TITLE;
    }

    @Override
    protected String getOKButtonTitle() {
        return Messages.LICENSE_DIALOG_TRIAL_OK;
    }
}
