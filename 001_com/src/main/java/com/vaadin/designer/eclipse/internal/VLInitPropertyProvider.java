package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

class VLInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {
    /**
     * JVM type descriptor form: leading 'L', dots kept, trailing ';'.
     */
    private static final String VERTICAL_LAYOUT_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.orderedlayout.VerticalLayoutState;";

    /**
     * Applies to vertical and horizontal layouts.
     *
     * @param clazz
     *            the class to check
     * @return true if the class is a vertical or horizontal layout
     */
    @Override
    public boolean isApplicable(Class<?> clazz) {
	// Subclasses of either layout also match.
	if (!VerticalLayout.class.isAssignableFrom(clazz)
		&& !HorizontalLayout.class.isAssignableFrom(clazz))
	    return false;
	return true;
    }

    @Override
    protected Class<?> getComponentType() {
	// Horizontal layouts share this provider but are still answered with the vertical layout type.
	return VerticalLayout.class;
    }

    @Override
    protected String getFullSignature() {
	return VERTICAL_LAYOUT_STATE_FULL_SIGNATURE;
    }
}
