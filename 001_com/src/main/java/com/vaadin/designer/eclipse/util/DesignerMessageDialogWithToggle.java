package com.vaadin.designer.eclipse.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A message dialog with an opt-out toggle ("do not show this again") kept as a boolean "show"
 * preference: the dialog is not opened while the preference is {@code false}, and OK with the
 * toggle on sets it to {@code false}.
 */
public class DesignerMessageDialogWithToggle extends MessageDialogWithToggle {

    private static final Logger LOGGER = Logger.getLogger(DesignerMessageDialogWithToggle.class
            .getName());

    private final IPreferenceStore store;
    private final String key;

    private DesignerMessageDialogWithToggle(Shell parent, String title, String message,
            int kind, String toggleMessage, boolean toggleState, IPreferenceStore store,
            String key) {
        // A single OK button, index 0 as the default; no title image.
        super(parent, title, null, message, kind, new String[] { IDialogConstants.OK_LABEL }, 0,
                toggleMessage, toggleState);
        this.store = store;
        this.key = key;
    }

    /**
     * Opens an error dialog unless the user opted out of it before.
     *
     * @param store
     *            where the "show" preference is kept (may be {@code null}: always shown)
     * @param key
     *            the "show" preference
     * @return the dialog, or {@code null} if it was not opened
     */
    public static DesignerMessageDialogWithToggle openError(Shell parent, String title,
            String message, String toggleMessage, boolean toggleState, IPreferenceStore store,
            String key) {
        // A missing key means "show"; only a stored false suppresses the dialog.
        if (store != null && key != null && store.contains(key) && !store.getBoolean(key)) {
            return null;
        }
        DesignerMessageDialogWithToggle dialog = new DesignerMessageDialogWithToggle(parent,
                title, message, MessageDialog.ERROR, toggleMessage, toggleState, store, key);
        dialog.open();
        return dialog;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
        // The preference is set only on OK with the toggle on; nothing here sets it back to true.
        if (buttonId == IDialogConstants.OK_ID && getToggleState() && store != null
                && key != null) {
            store.setValue(key, false);
            // Other stores keep the value only in memory; a failed save is only logged and the
            // value stays set.
            if (store instanceof IPersistentPreferenceStore) {
                try {
                    ((IPersistentPreferenceStore) store).save();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Can't save the preference " + key, e);
                }
            }
        }
    }
}
