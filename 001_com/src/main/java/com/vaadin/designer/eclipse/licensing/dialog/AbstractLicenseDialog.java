package com.vaadin.designer.eclipse.licensing.dialog;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base class for the dialog asking the trial user for a license key or not.
 */
public abstract class AbstractLicenseDialog extends Dialog {

    /**
     * These codes are passed to createButton as button IDs and returned from open().
     */
    public static final int APPLY = 0;
    public static final int CANCEL = -1;

    /**
     * Static, so at most one dialog of any subclass is shown at a time.
     */
    private static AtomicBoolean isOpen = new AtomicBoolean(false);
    private Button cancel;
    private String key;
    private Button ok;

    /**
     * Creates the dialog
     *
     * @param parentShell
     *            the parent shell of the dialog being created, <code>null</code>
     *            if this dialog has no visible parent
     * @see #returnCode
     */
    protected AbstractLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * @return the new license key
     */
    public String getKey() {
        return key;
    }

    /**
     * Utility method for creating a label spanning both columns
     *
     * @param text
     *            the text of the label
     * @param container
     *            the parent of the label to create
     */
    protected void addLabel(String text, Composite container) {
        Label message = new Label(container, SWT.NONE);
        message.setText(text);
        message.setLayoutData(getLayoutData());
    }

    /**
     * Sets the caption of the dialog shell.
     *
     * @param newShell
     *            the shell to configure
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getCaption());
    }

    /**
     * Called automatically by JFace to create the buttons on the dialog.
     *
     * @param parent
     *            the button bar composite
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        String cancelButtonTitle = getCancelButtonTitle();
        if (cancelButtonTitle != null) {
            // A null title leaves this button out, and getCancelButton then returns null.
            cancel = createButton(parent, CANCEL, cancelButtonTitle, false);
            // Mouse-up sets CANCEL and closes the dialog directly, beside JFace's own button
            // handling.
            cancel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseUp(MouseEvent e) {
                    setReturnCode(CANCEL);
                    close();
                }
            });
        }
        String okButtonTitle = getOKButtonTitle();
        if (okButtonTitle != null) {
            ok = createButton(parent, APPLY, okButtonTitle, true);
            // Apply starts disabled until a non-blank key is stored.
            ok.setEnabled(StringUtils
                    .isNotBlank(VisualDesignerPreferences.get().getLicenseKey()));
        }
    }

    /**
     * Called by JFace for creating all components within the dialogs area.
     *
     * @param parent
     *            the parent composite to contain the dialog area
     * @return the dialog area control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        int gap = 10;
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = gap;
        layout.verticalSpacing = gap;
        layout.marginTop = gap;
        layout.marginRight = gap;
        layout.marginBottom = gap;
        layout.marginLeft = gap;
        container.setLayout(layout);
        createHeader(container);
        addLabel(getLicenseUrlTitle(), container);
        StyledText link = new StyledText(container, SWT.NONE);
        link.setText("http://designer.example"); //$NON-NLS-1$
        link.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        link.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        link.addListener(SWT.MouseUp, new Listener() {

            @Override
            public void handleEvent(Event e) {
                VisualDesignerPluginUtil.openURL(
                        "http://designer.example");
            }
        });
        StyleRange linkUnderlineStyle = new StyleRange();
        linkUnderlineStyle.start = 0;
        linkUnderlineStyle.length = link.getCharCount();
        linkUnderlineStyle.underline = true;
        link.setStyleRange(linkUnderlineStyle);
        // The shell's background decides whether the dark icon must be inverted to stay visible.
        Color bgColor = parent.getParent().getParent().getBackground();
        Image toolIcon = ViewUtil.getToolIcon("icon ext");
        // A maximum channel value below 127 counts as a dark background.
        if (ViewUtil.getColorMaxValue(bgColor) < 127) {
            toolIcon = ViewUtil.invertImage(toolIcon);
        }
        Label linkIcon = new Label(container, SWT.TRANSPARENT);
        linkIcon.setImage(toolIcon);
        linkIcon.setToolTipText(Messages.License_dialog_open_in_browser);
        linkIcon.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        linkIcon.addListener(SWT.MouseUp, new Listener() {

            @Override
            public void handleEvent(Event e) {
                VisualDesignerPluginUtil.openURL("http://designer.example");
            }
        });
        Text key = new Text(container, SWT.BORDER);
        key.setMessage(Messages.License_key_caption);
        // The stored key is trimmed and seeded into the field, so getKey returns it even if the
        // user never edits it. A null stored key would throw here.
        key.setText(this.key = VisualDesignerPreferences.get().getLicenseKey().trim());
        key.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                // From here on the untrimmed text is kept.
                AbstractLicenseDialog.this.key = key.getText();
                // getOKButton is null when getOKButtonTitle returns null, so editing would throw
                // in that case. The button is enabled for whitespace-only text, unlike the
                // isNotBlank check at creation.
                getOKButton()
                        .setEnabled(key.getText() != null && !key.getText().isEmpty());
            }
        });
        GridData keyLayout = getLayoutData();
        key.setLayoutData(keyLayout);
        createFooter(container);
        return container;
    }

    /**
     * Creates optional additional text that goes below the others
     *
     * @param parent
     *            where to add
     */
    protected void createFooter(Composite parent) {
    }

    /**
     * Creates optional additional text that goes above and before the others
     *
     * @param parent
     *            where to add
     */
    protected void createHeader(Composite parent) {
    }

    /**
     * @return the cancel button, in case there is some special setup needed or
     *         similar
     */
    protected Button getCancelButton() {
        return cancel;
    }

    /**
     * @return the title for the cancel button
     */
    protected String getCancelButtonTitle() {
        return "Cancel";
    }

    /**
     * Returns the caption of the dialog shell
     *
     * @return the dialog's caption
     */
    protected abstract String getCaption();

    /**
     * @return How the labels are placed (spanning both columns)
     */
    protected GridData getLayoutData() {
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        // Spans both columns of the two-column grid, so each control takes a full row.
        layoutData.horizontalSpan = 2;
        return layoutData;
    }

    /**
     * @return the intro text with the link below the caption
     */
    protected String getLicenseUrlTitle() {
        return "Get pricing and other information from";
    }

    protected Button getOKButton() {
        return ok;
    }

    /**
     * @return the title for the ok button
     */
    protected String getOKButtonTitle() {
        return "Apply";
    }

    /**
     * Opens the dialog. If it is already open do nothing.
     */
    @Override
    public int open() {
        // A second open while one dialog is showing returns CANCEL without showing anything.
        if (isOpen.get()) {
            return CANCEL;
        }
        // The check and set are separate steps, so this guard holds only for calls from the single
        // UI thread.
        isOpen.set(true);
        int returnCode = super.open();
        // This is skipped if super.open() throws, which would leave every later open returning
        // CANCEL.
        isOpen.set(false);
        return returnCode;
    }
}
