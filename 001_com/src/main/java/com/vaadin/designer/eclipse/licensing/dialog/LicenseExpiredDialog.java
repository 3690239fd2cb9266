package com.vaadin.designer.eclipse.licensing.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Used for asking an user without a valid license whether to stay unlicensed or
 * add an valid license key. This version is used for those whose license has
 * expired.
 *
 */
public class LicenseExpiredDialog extends AbstractLicenseDialog {

    /**
     * Creates the dialog
     *
     * @param parentShell
     *            the parent shell of the dialog being created, <code>null</code>
     *            if this dialog has no visible parent
     * @see #returnCode
     */
    public LicenseExpiredDialog(Shell parentShell) {
        // Keeps the default Apply button next to the renamed cancel button.
        super(parentShell);
    }

    @Override
    protected void createHeader(Composite parent) {
        addLabel("Your Vaadin Designer license has expired.", parent);
    }

    @Override
    protected String getCancelButtonTitle() {
        // The cancel button still returns CANCEL; only its label changes, telling the user work
        // goes on without a license.
        return "Continue unlicensed";
    }

    @Override
    protected String getCaption() {
        return "Your license has expired";
    }

    @Override
    protected String getLicenseUrlTitle() {
        // Only the link intro text differs here; the link itself is the same for every dialog.
        return "Renew your license at";
    }

}
