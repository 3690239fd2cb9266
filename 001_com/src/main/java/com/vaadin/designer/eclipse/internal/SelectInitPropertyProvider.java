package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.NativeSelect;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link ListSelect} or {@link NativeSelect}.
 * If the {@link AbstractSelect} state has the expected type no initial
 * properties are given - otherwise <code>primaryStyleName</code> is
 * initialized to null.
 * 
 */
class SelectInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * All selects share the abstract select state type, but only the two subclasses below are
     * handled.
     */
    private static final String SELECT_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.select.AbstractSelectState;";

    @Override
    protected Class<?> getComponentType() {
        return AbstractSelect.class;
    }

    @Override
    public boolean isApplicable(Class<?> clazz) {
        // applies only to ListSelect and NativeSelect derivatives
        if (!ListSelect.class.isAssignableFrom(clazz) && !NativeSelect.class.isAssignableFrom(clazz)) {
            return false;
        }
        return true;
    }

    @Override
    protected String getFullSignature() {
        return SELECT_STATE_FULL_SIGNATURE;
    }
}
