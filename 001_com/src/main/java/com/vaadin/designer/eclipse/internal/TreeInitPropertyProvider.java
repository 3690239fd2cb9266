package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.Tree;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link Tree}. If its state has the
 * expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class TreeInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Compared against the state getter's return type, either in this form or in its short 'Q'
     * form.
     */
    private static final String TREE_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.tree.TreeState;";

    @Override
    protected Class<?> getComponentType() {
        return Tree.class;
    }

    @Override
    protected String getFullSignature() {
        return TREE_STATE_FULL_SIGNATURE;
    }
}
