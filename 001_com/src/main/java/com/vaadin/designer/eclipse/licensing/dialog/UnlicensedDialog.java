package com.vaadin.designer.eclipse.licensing.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * This is shown to users without a valid license; its footer warns that saving is blocked.
 */
public class UnlicensedDialog extends AbstractLicenseDialog {

    /**
     * Creates the dialog
     *
     * @param parentShell
     *            the parent shell of the dialog being created, <code>null</code>
     *            if this dialog has no visible parent
     * @see #returnCode
     */
    public UnlicensedDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Creates hint about not being able to save after
     *
     * @param parent
     *            where to add
     */
    @Override
    protected void createFooter(Composite parent) {
        // Added after the key field, matching the rule in isSavingAllowed that refuses saving when
        // unlicensed.
        addLabel("You will not be able to save your work without a valid license.", parent);
    }

    @Override
    protected void createHeader(Composite parent) {
        addLabel("Thank you for trying Vaadin Designer!", parent);
    }

    @Override
    protected String getCancelButtonTitle() {
        // Returns CANCEL, so the entered key is not applied.
        return "Continue unlicensed";
    }

    @Override
    protected String getCaption() {
        return "Unlicensed";
    }

    @Override
    protected String getLicenseUrlTitle() {
        return "Get a free trial license, pricing and other information from";
    }

}
