package com.vaadin.designer.eclipse.wizards;

import com.vaadin.designer.eclipse.views.utils.ViewUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Static helpers shared by the wizard pages.
 */
public class WizardUtils {
    /**
     * Method to set vaadin icon to the wizard page.
     * 
     * @param wizardPage
     *            the page that gets the icon
     */
    public static void setVaadinIcon(WizardPage wizardPage) {
        // Loads the 64-pixel logo from the "wizard" icon folder through ViewUtil and wraps it as
        // the banner image descriptor.
        ImageDescriptor imageDescriptor = ImageDescriptor
                .createFromImage(ViewUtil.getIcon("wizard", //$NON-NLS-1$
                        "designer-logo-white-64.png")); //$NON-NLS-1$
        wizardPage.setImageDescriptor(imageDescriptor);
    }
}
