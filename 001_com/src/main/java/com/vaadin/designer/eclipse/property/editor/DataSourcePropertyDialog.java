/*
 * Edits the data source property as free multi-line text. The base dialog's createDialogArea calls
 * initUI, which builds a TitlePanel. The panel holds the text field, filled from the property's
 * current value, and a status row with a fixed label. okPressed writes the text back and closes
 * the dialog only if that write succeeds.
 */
package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.util.TitlePanel;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;

/**
 * {@link CustomPropertyDialog} implementation for editing the data source
 * property.
 */
public class DataSourcePropertyDialog extends CustomPropertyDialog {

    private static final Logger LOGGER = Logger.getLogger(DataSourcePropertyDialog.class.getCanonicalName());

    /**
     * Created in initUI and read in okPressed, so the dialog area must be built before OK is
     * handled.
     */
    private Text editor;

    public DataSourcePropertyDialog( Shell parentShell, Property property ) {
        super(parentShell, property);
    }

    @Override
    protected void configureShell( Shell newShell ) {
        super.configureShell(newShell);

    }

    @Override
    protected Control initUI( Composite parent ) {
        // Create a root composite
        TitlePanel rootPanel = new TitlePanel(parent);

        // Editor field for the DataSource property
        editor = new Text(rootPanel, SWT.BORDER | SWT.MULTI);
        editor.setSize(400, 300);

        // Set the size of the editor field
        GridData contentLayoutData = rootPanel.getContentLayoutData();
        // The layout data comes from the panel's content slot; a 200-pixel height hint gives the
        // multi-line field room.
        contentLayoutData.heightHint = 200;
        editor.setLayoutData(contentLayoutData);

        // Get the current value to be edited
        String currentValue = null;
        try {
            // A non-String value throws ClassCastException here, and any failure of getValue is
            // caught the same way. Both are logged, and the field starts empty.
            currentValue = (String) getProperty().getValue();
        } 
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Missing value", e);
        }
        editor.setText(currentValue == null ? "" : currentValue);

        // Status panel
        Composite statusPanel = new Composite(rootPanel, SWT.TRANSPARENT);
        statusPanel.setLayoutData(rootPanel.getTitleLayoutData());
        statusPanel.setLayout(new RowLayout(SWT.HORIZONTAL));

        Label label = new Label(statusPanel, SWT.NONE);
        label.setText(Messages.DataSourcePropertyDialog_status_label);

        return rootPanel;
    }

    @Override
    protected final void okPressed() {
        // Commit the value
        try {
            getProperty().setValue(editor.getText());
            // super.okPressed closes the dialog, so it runs only after setValue succeeds; on
            // failure an error is shown and the dialog stays open with the typed text.
            super.okPressed();
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e, getShell());
        }
    }
}
