package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.Upload;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of {@link Upload}. If its state has the
 * expected type no initial properties are given - otherwise
 * <code>primaryStyleName</code> is initialized to null.
 * 
 */
class UploadInitPropertyProvider extends StateTypePrimaryStyleNameInitPropertyProvider {

    /**
     * Resolved form. The short 'Q' form is derived from it by the base class.
     */
    private static final String UPLOAD_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.upload.UploadState;";

    @Override
    protected Class<?> getComponentType() {
        return Upload.class;
    }

    @Override
    protected String getFullSignature() {
        return UPLOAD_STATE_FULL_SIGNATURE;
    }

}
