package com.vaadin.designer.eclipse.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A project's Vaadin version below the recommended one gets the warning that the editor and the
 * new-design wizard show.
 */
public class VaadinVersionTest {

    @Test
    public void olderMajorAndBetaOfTheRecommendedVersionAreWarned() {
        // One version of an older major and one beta are checked; each must be below the
        // recommended version and carry a warning message.
        for (String version : new String[] { "6.8.15", "7.5.7.beta1" }) {
            VaadinVersion vaadinVersion = new VaadinVersion(version);
            assertTrue(version, vaadinVersion.isLessThanRecommended());
            assertNotNull(vaadinVersion.getVaadinVersionWarningMessage());
        }
    }
}
