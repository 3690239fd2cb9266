package com.vaadin.designer.eclipse.licensing.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Used for asking trial user for an actual license key or not.
 *
 */
public class TrialLicenseDialog extends AbstractLicenseDialog {

    /**
     * Creates the dialog
     *
     * @param parentShell
     *            the parent shell of the dialog being created, <code>null</code>
     *            if this dialog has no visible parent
     * @see #returnCode
     */
    public TrialLicenseDialog(Shell parentShell) {
        // The default Cancel title is kept, so this dialog shows both Cancel and OK.
        super(parentShell);
    }

    @Override
    protected void createHeader(Composite parent) {
        addLabel("Thank you for trying Vaadin Designer!", parent);
    }

    @Override
    protected String getCaption() {
        return "Trial license";
    }

    @Override
    protected String getLicenseUrlTitle() {
        return "Get pricing and other information from";
    }

    @Override
    protected String getOKButtonTitle() {
        // Still button ID APPLY, so callers treat OK as applying the entered key.
        return "OK";
    }

}
