package com.vaadin.designer.eclipse.licensing;

import com.vaadin.tools.CvalChecker;

/**
 * Here are events fired from the license checker which an editor can use to
 * enable saving and inform the user in the correct situations.
 */
public interface LicenseCheckedListener {

    /**
     * Called when the license of the editor has been checked.
     *
     * @param cvalInfo
     *            the checked license information, may be <code>null</code>
     */
    public void licenseChecked(CvalChecker.CvalInfo cvalInfo);

}
