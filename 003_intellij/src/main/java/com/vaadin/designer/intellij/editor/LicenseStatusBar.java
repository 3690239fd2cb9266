/*
 * Wraps a clickable label that stays hidden while the license is valid and otherwise shows a
 * license message on a colour chosen for that state. Callers pick the state through the show
 * methods and attach click behaviour with onClick.
 */
package com.vaadin.designer.intellij.editor;

import com.vaadin.designer.intellij.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LicenseStatusBar {

    private final JLabel statusLabel = new JLabel();

    public LicenseStatusBar() {
        // Gives 15px of empty padding at top and bottom and 5px at each side. Opacity is needed
        // for the background colour to be painted.
        statusLabel.setBorder(BorderFactory.createEmptyBorder(15, 5, 15, 5));
        statusLabel.setOpaque(true);

        statusLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        showValidLicenseMessage();
    }

    /**
     * Each call adds one more listener, so actions pile up and every one of them runs on each
     * click.
     */
    public void onClick(final Runnable action) {
        statusLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                action.run();
            }
        });
    }

    public JComponent getComponent() {
        return statusLabel;
    }

    public void showValidLicenseMessage() {
        // The label is hidden but keeps its text. The next show call sets text, colour and
        // visibility together.
        statusLabel.setVisible(false);
    }

    public void showExpiredLicenseMessage() {
        showLicenseLabel(Messages.LICENSE_STATUS_BAR_EXPIRED,
                new Color(224, 224, 224));
    }

    public void showEvaluationLicenseMessage() {
        showLicenseLabel(Messages.LICENSE_STATUS_BAR_EVALUATION,
                new Color(255, 250, 205));
    }

    public void showInvalidLicenseMessage() {
        showLicenseLabel(Messages.LICENSE_STATUS_BAR_UNLICENSED,
                new Color(255, 102, 102));
    }

    private void showLicenseLabel(String text, Color color) {
        statusLabel.setText(text);
        statusLabel.setBackground(color);
        statusLabel.setVisible(true);
    }

}
