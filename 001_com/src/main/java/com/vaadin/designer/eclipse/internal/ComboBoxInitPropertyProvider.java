/*
 * Supplies the ComboBox component class and the resolved JDT signature of its shared state class
 * to the inherited provider logic.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.ComboBox;

public class ComboBoxInitPropertyProvider
    extends StateTypePrimaryStyleNameInitPropertyProvider
{

    private static final String COMBOBOX_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.combobox.ComboBoxState;"; //$NON-NLS-1$

    @Override
    protected Class<?> getComponentType() {
        return ComboBox.class;
    }

    @Override
    protected String getFullSignature() {
        return COMBOBOX_STATE_FULL_SIGNATURE;
    }

}
