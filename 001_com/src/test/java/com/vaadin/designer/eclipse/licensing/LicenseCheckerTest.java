package com.vaadin.designer.eclipse.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.tools.CvalChecker;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's licence check, with no licence key stored (none is made).
 */
public class LicenseCheckerTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void withoutAKeyTheLicenceIsRefusedAndSavingWithIt() {
        // One instance is shared by every test in the JVM, so listeners are removed and keys reset
        // in finally.
        LicenseChecker checker = LicenseChecker.getInstance();
        final List<CvalChecker.CvalInfo> told = new ArrayList<>();
        LicenseCheckedListener listener = new LicenseCheckedListener() {
            @Override
            public void licenseChecked(CvalChecker.CvalInfo cvalInfo) {
                told.add(cvalInfo);
            }
        };
        checker.addLicenseCheckedListener(listener);
        try {
            checker.checkLicense();
        } finally {
            checker.removeLicenseCheckedListener(listener);
        }
        assertEquals(1, told.size());
        // With no key in the new user home, the listener is told exactly once, with no licence
        // information.
        assertNull(told.get(0));
        assertFalse(checker.isLicensed());
        assertFalse(checker.isSavingAllowed());
    }

    @Test
    public void aKeyEnteredInTheDialogIsRefusedAndSavingStaysOff() {
        try {
            LicenseSetter.get().setLicense("entered-key");
            assertFalse(LicenseChecker.getInstance().isLicensed());
            assertFalse(LicenseChecker.getInstance().isSavingAllowed());
        } finally {
            // Reset so the entered key does not reach other tests, whose order is not fixed.
            LicenseSetter.get().setLicense(null);
        }
    }
}
