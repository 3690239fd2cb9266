/*
 * Builds a non-modal dialog that asks for a license key. Subclasses supply the caption, header,
 * link title, OK text and an optional footer, and the constructor stacks these in one column with
 * a clickable link to the license page and a key field. Every edit to the field re-checks the key,
 * so OK is enabled only for a non-empty key without spaces. Callers read the key through getKey
 * and can pre-fill it with setKey.
 */
package com.vaadin.designer.intellij.licensing;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBTextField;
import com.vaadin.designer.intellij.Messages;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog box for getting a license key
 */
public abstract class AbstractLicenseDialog extends DialogWrapper {

    private static final String PLUGIN_LICENSE_PAGE = "https://licensing.example/plugin#license-modal";

    private final JPanel contentPanel;
    private final JBTextField licenseKeyField;

    /**
     * The abstract text getters run while this superclass constructor is still executing, so
     * overrides must not rely on subclass instance fields, which are not yet initialized.
     */
    AbstractLicenseDialog(Project project) {
        super(project, false, false);

        setModal(false);
        setCrossClosesWindow(true);
        getCancelAction().setEnabled(true);
        setTitle(getCaptionText());
        setOKButtonText(getOKButtonTitle());

        contentPanel = new JPanel(new GridBagLayout());

        // One Insets object is shared by every row; GridBagLayout copies the constraints when each
        // component is added, so reusing it is harmless.
        Insets insets = new Insets(4, 0, 4, 0);

        // First component ; Header text
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = insets;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(new JLabel(getHeaderText()), constraints);

        // Second component ; License URL title
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = insets;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(new JLabel(getLicenseUrlTitle()), constraints);

        // Third component ; Linkable URL
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = insets;
        constraints.anchor = GridBagConstraints.WEST;

        final JLabel urlLabel = createUrlLabel(PLUGIN_LICENSE_PAGE);
        urlLabel.setToolTipText(Messages.LICENSE_DIALOG_OPEN_IN_BROWSER);

        contentPanel.add(urlLabel, constraints);

        // License key text field
        licenseKeyField = new JBTextField();
        licenseKeyField.getEmptyText().setText(Messages.LICENSE_DIALOG_LICENSE_KEY);
        // Insert, remove and attribute changes all lead to the same check, so typing, pasting,
        // deleting and setKey all keep OK in step with the field.
        licenseKeyField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }

            private void update() {
                updateOkButtonState();
            }
        });

        // Runs once so the dialog opens with OK disabled while the field is empty; it must stay
        // after the field assignment because getKey reads the field.
        updateOkButtonState();

        // Fourth component ; License Key
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = insets;
        contentPanel.add(licenseKeyField, constraints);

        String footerText = getFooterText();
        // Row 4 is added only for a non-empty footer; the default footer is empty, so the dialog
        // has four rows unless a subclass overrides it.
        if (!StringUtils.isEmpty(footerText)) {
            // Fifth component; Footer text
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.insets = insets;
            constraints.anchor = GridBagConstraints.WEST;

            contentPanel.add(new JLabel(footerText), constraints);
        }

        // Must come last: DialogWrapper builds the window here and takes its center from
        // createCenterPanel, so every row has to be in contentPanel first.
        init();
    }

    /**
     * For example, "  ABC-123 " becomes "ABC-123"; the OK check sees the same trimmed value.
     */
    public String getKey() {
        return licenseKeyField.getText().trim(); // Trim whitespaces (if any) from key value before validation
    }

    /**
     * A null key throws NullPointerException on trim.
     */
    public void setKey(String licenseKey) {
        licenseKeyField.setText(licenseKey.trim());
    }

    @Override
    protected JComponent createCenterPanel() {
        return contentPanel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return licenseKeyField;
    }

    protected abstract String getCaptionText();

    protected abstract String getHeaderText();

    protected String getFooterText() {
        return "";
    }

    protected abstract String getLicenseUrlTitle();

    protected abstract String getOKButtonTitle();

    private JLabel createUrlLabel(final String url) {
        // JLabel only renders the anchor and does not follow it, so the mouse listener below opens
        // the page.
        final JLabel urlLabel = new JLabel("<html><a href=\"" + url + "\">" + url + "</a></html>");
        urlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    BrowserUtil.browse(url);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                urlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                urlLabel.setCursor(Cursor.getDefaultCursor());
            }
        });
        return urlLabel;
    }

    private void updateOkButtonState() {
        final String key = getKey();
        // For example, "ABC-123" enables OK, while "" or "ABC 123" disables it; only the space
        // character is tested, not tabs.
        setOKActionEnabled(!StringUtils.isEmpty(key) && !StringUtils.contains(key, ' '));
    }

    @Override
    @NotNull
    protected Action[] createActions() {
        // With no help id only OK is shown; otherwise OK and Cancel. The window's close button
        // dismisses the dialog in both cases.
        if (getHelpId() == null) {
            return new Action[]{getOKAction()};
        }
        return new Action[]{getOKAction(), getCancelAction()};
    }
}
