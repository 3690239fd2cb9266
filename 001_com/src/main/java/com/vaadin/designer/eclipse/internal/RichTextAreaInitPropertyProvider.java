package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.RichTextArea;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link RichTextArea}. If its state has the
 * expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class RichTextAreaInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Full signatures use the resolved 'L' form, with dots as separators.
     */
    private static final String RICH_TEXT_AREA_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.textarea.RichTextAreaState;";

    @Override
    protected Class<?> getComponentType() {
        return RichTextArea.class;
    }

    @Override
    protected String getFullSignature() {
        return RICH_TEXT_AREA_STATE_FULL_SIGNATURE;
    }

}
