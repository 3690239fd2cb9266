package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.TwinColSelect;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link TwinColSelect}. If its state has
 * the expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class TwinColSelectInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Resolved form. The short 'Q' form is derived from it by the base class.
     */
    private static final String OPTION_GROUP_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.twincolselect.TwinColSelectState;";

    @Override
    protected Class<?> getComponentType() {
        return TwinColSelect.class;
    }

    @Override
    protected String getFullSignature() {
        return OPTION_GROUP_STATE_FULL_SIGNATURE;
    }

}
