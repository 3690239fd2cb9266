/*
 * Builds the initial workbench layout by taking the inherited J2EE layout and changing it. The
 * property sheet and tasks view placeholders are removed. The palette and property sheet are then
 * placed together in the top-right area. Shortcuts are added for the new-design wizard and three
 * views.
 */
package com.vaadin.designer.eclipse.perspective;

import org.eclipse.jst.j2ee.internal.perspective.J2EEPerspective;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.internal.e4.compatibility.ModeledPageLayout;

@SuppressWarnings("restriction")
public class VaadinPerspectiveFactory extends J2EEPerspective {

    public static final String ID = "com.vaadin.designer.eclipse.VaadinPerspective"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {
        super.createInitialLayout(layout);

        // The cast expects the workbench to pass its modeled page layout; any other IPageLayout
        // throws ClassCastException here.
        ModeledPageLayout modeledPageLayout = (ModeledPageLayout) layout;
        modeledPageLayout.removePlaceholder("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
        modeledPageLayout.removePlaceholder("org.eclipse.mylyn.tasks.ui.views.tasks");

        // Add palette and property views
        layout.addView("org.eclipse.gef.ui.palette_view", IPageLayout.TOP, 0.33f, "topRight");
        // The property sheet placeholder was removed above, so it can be added again here, beneath
        // the palette.
        layout.addView("org.eclipse.ui.views.PropertySheet", IPageLayout.BOTTOM,
                       0.50f, "topRight");

        layout.addNewWizardShortcut("com.vaadin.designer.eclipse.wizards.NewDesignWizard"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.eclipse.gef.ui.palette_view"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
    }
}
