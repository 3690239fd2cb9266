/*
 * Supplies the Audio component class and the resolved JDT signature of its shared state class to
 * the inherited provider logic.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.Audio;

class AudioInitPropertyProvider
    extends StateTypePrimaryStyleNameInitPropertyProvider
{

    private static final String AUDIO_STATE_FULL_SIGNATURE = "Lcom.vaadin.shared.ui.audio.AudioState;"; //$NON-NLS-1$

    @Override
    protected Class<?> getComponentType() {
        return Audio.class;
    }

    @Override
    protected String getFullSignature() {
        return AUDIO_STATE_FULL_SIGNATURE;
    }

}
