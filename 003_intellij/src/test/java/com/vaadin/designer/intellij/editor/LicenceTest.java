package com.vaadin.designer.intellij.editor;

import static com.vaadin.designer.intellij.ExampleIde.dialog;
import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertFalse;

import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.services.license.LicenseState;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * No licence key exists here and none is typed in: the licence server is never asked.
 */
public class LicenceTest {

    private static void close(Dialog dialog) throws Exception {
        assertFalse(edt(() -> find(dialog, JButton.class, "OK").isEnabled()));
        edt(() -> {
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            return null;
        });
    }

    @Test
    public void statusBarOpensTheDialogOfTheLicenceState() throws Exception {
        VaadinDesignWebEditor editor = ExampleIde.open("Licence");
        JLabel bar = ExampleIde.await(() -> find(editor.getComponent(), JLabel.class,
                "No valid license. You cannot save your design. Click here to enter a license key."));
        close(dialog("No license"));
        edt(() -> {
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        close(dialog("No license"));

        LicenseDialogHandler handler = new LicenseDialogHandler(editor.getProject());
        handler.licenseValidated(null, LicenseState.EVALUATION);
        close(dialog("Trial license"));
        handler.licenseValidated(null, LicenseState.EXPIRED);
        close(dialog("License expired"));
    }
}
