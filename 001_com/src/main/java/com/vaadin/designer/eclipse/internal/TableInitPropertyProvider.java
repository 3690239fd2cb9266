package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.Table;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link Table}. If its state has the
 * expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class TableInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Compared against the state getter's return type, either in this form or in its short 'Q'
     * form.
     */
    private static final String TABLE_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.table.TableState;";

    @Override
    protected Class<?> getComponentType() {
        return Table.class;
    }

    @Override
    protected String getFullSignature() {
        return TABLE_STATE_FULL_SIGNATURE;
    }
}
