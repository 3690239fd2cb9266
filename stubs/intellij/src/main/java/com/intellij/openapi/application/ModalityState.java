// Stand-in for the IntelliJ Platform: the modality in which a runnable posted to the event thread may run.
package com.intellij.openapi.application;

public final class ModalityState {
    /** Runs only while no modal dialog is open. */
    public static final ModalityState NON_MODAL = new ModalityState();
    /** Runs whatever dialogs are open. */
    public static final ModalityState ANY = new ModalityState();

    private ModalityState() {
    }

    /**
     * The modality of the current moment: inside a modal dialog a runnable may run while it is
     * open, otherwise it waits for the dialogs to close.
     */
    public static ModalityState defaultModalityState() {
        return Application.getOpenModalDialogs() > 0 ? ANY : NON_MODAL;
    }
}
