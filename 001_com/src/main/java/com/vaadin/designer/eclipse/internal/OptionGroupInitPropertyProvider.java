/*
 * Gives the inherited primaryStyleName provider the OptionGroup component class and the type
 * signature, in dotted L...; form, of its OptionGroupState shared state class.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.OptionGroup;

/**
 * Provides primaryStyleName default for OptionGroup.
 * 
 */
class OptionGroupInitPropertyProvider extends
        StateTypePrimaryStyleNameInitPropertyProvider {

    private static final String OPTION_GROUP_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.optiongroup.OptionGroupState;";

    @Override
    protected Class<?> getComponentType() {
        return OptionGroup.class;
    }

    @Override
    protected String getFullSignature() {
        return OPTION_GROUP_STATE_FULL_SIGNATURE;
    }

}
