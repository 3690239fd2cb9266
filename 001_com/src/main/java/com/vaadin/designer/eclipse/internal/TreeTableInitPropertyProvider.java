package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.TreeTable;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link TreeTable}. If its state has the
 * expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class TreeTableInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Resolved form. The short 'Q' form is derived from it by the base class.
     */
    private static final String TREE_TABLE_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.treetable.TreeTableState;";

    @Override
    protected Class<?> getComponentType() {
        return TreeTable.class;
    }

    @Override
    protected String getFullSignature() {
        return TREE_TABLE_STATE_FULL_SIGNATURE;
    }
}
