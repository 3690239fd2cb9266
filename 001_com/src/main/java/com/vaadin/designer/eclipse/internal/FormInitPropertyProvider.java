/*
 * Gives the inherited primaryStyleName provider the FormLayout component class and the type
 * signature, in dotted L...; form, of its shared state class.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.FormLayout;

/**
 * Provides primaryStyleName default for FormLayout.
 */
class FormInitPropertyProvider extends
        StateTypePrimaryStyleNameInitPropertyProvider {

    private static final String FORM_LAYOUT_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.orderedlayout.FormLayoutState;";

    @Override
    protected Class<?> getComponentType() {
        return FormLayout.class;
    }

    @Override
    protected String getFullSignature() {
        return FORM_LAYOUT_STATE_FULL_SIGNATURE;
    }

}
