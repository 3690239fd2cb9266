/*
 * Reacts to license validation results by opening the matching license dialog later on the
 * application thread, with at most one dialog open at a time. openDialog only starts a validation,
 * and licenseValidated then picks the trial, expired or unlicensed dialog. Confirming a dialog
 * stores the entered key and validates again under dialogJobId, which lets the evaluation branch
 * skip reopening the trial dialog.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.vaadin.designer.intellij.licensing.AbstractLicenseDialog;
import com.vaadin.designer.intellij.licensing.LicenseExpiredDialog;
import com.vaadin.designer.intellij.licensing.TrialLicenseDialog;
import com.vaadin.designer.intellij.licensing.UnlicensedDialog;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.license.LicenseState;
import com.vaadin.designer.services.license.LicenseStorageService;
import com.vaadin.designer.services.license.LicenseValidationListener;
import com.vaadin.designer.services.license.LicenseValidationService;

class LicenseDialogHandler implements LicenseValidationListener {
    /**
     * An identity token for validations started from a dialog; licenseValidated compares it by
     * reference.
     */
    private static final Object dialogJobId = new Object();
    /**
     * Static, so the one-dialog limit applies across all handler instances and not per project.
     */
    private static boolean dialogOpen;
    private final Project project;

    public LicenseDialogHandler(Project project) {
        this.project = project;
    }

    /**
     * The key is saved before validation starts under dialogJobId, so the follow-up
     * licenseValidated call is recognised as coming from the dialog.
     */
    private static void updateLicense(String key) {
        getStorageService().setLicenseKey(key);
        getLicenseValidationService().validateLicense(dialogJobId);
    }

    private static LicenseStorageService getStorageService() {
        return ServiceFactory.getSharedService(LicenseStorageService.class);
    }

    private static LicenseValidationService getLicenseValidationService() {
        return ServiceFactory.getSharedService(LicenseValidationService.class);
    }

    /**
     * Shows nothing by itself; a dialog appears only if the resulting licenseValidated call
     * reports EVALUATION, EXPIRED or INVALID.
     */
    public void openDialog() {
        getLicenseValidationService().validateLicense();
    }

    @Override
    public void licenseValidated(Object jobId, LicenseState state) {
        // NOT_VALIDATED and LICENSED open nothing. EXPIRED and INVALID open their dialog whatever
        // the job id is. Any state not listed here throws IllegalArgumentException.
        switch (state) {
        case NOT_VALIDATED:
        case LICENSED:
            break;
        case EVALUATION:
            // Don't show the trial dialog again when we are updating a license
            // in this dialog. Assumes that the dialog can't be changed to
            // evaluation from a commercial one
            if (dialogJobId != jobId) {
                licenseEvaluation();
            }
            break;
        case EXPIRED:
            licenseExpired();
            break;
        case INVALID:
            licenseInvalid();
            break;
        default:
            throw new IllegalArgumentException(
                    "LicenseState " + state + " is not handled by the code");
        }
    }

    /**
     * This method and the two below defer dialog creation and display with invokeLater.
     */
    private void licenseEvaluation() {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                openLicenseDialog(new TrialLicenseDialog(project));
            }
        });
    }

    private void licenseExpired() {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                openLicenseDialog(new LicenseExpiredDialog(project));
            }
        });
    }

    private void licenseInvalid() {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                openLicenseDialog(new UnlicensedDialog(project));
            }
        });
    }

    /**
     * A request made while a dialog is open is dropped, not queued. The flag is cleared when the
     * dialog closes with either result, and only OK stores and revalidates the edited key.
     */
    private void openLicenseDialog(final AbstractLicenseDialog dialog) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        dialog.setKey(getStorageService().getLicenseKey());
        dialog.showAndGetOk().doWhenDone(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean ok) {
                dialogOpen = false;
                if (ok) {
                    updateLicense(dialog.getKey());
                }
            }
        });
    }
}
