/*
 * Resizable dialog that edits a property's String value in a multi-line wrapping text field.
 * createDialogArea builds the field and fills it from the property, and create then selects all of
 * its text. okPressed writes the text back with Property.setValue and closes the dialog only if
 * that succeeds; otherwise it shows an error and the dialog stays open. Ctrl+Enter in the field
 * takes the same okPressed path.
 */
package org.eclipse.wb.internal.core.model.property.editor.string;

import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.execution.ExecutionUtils;
import org.eclipse.wb.internal.core.utils.execution.RunnableEx;
import org.eclipse.wb.internal.core.utils.ui.GridDataFactory;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * Dialog for editing {@link String} property values.
 */
public final class StringPropertyDialog extends ResizableDialog {
	/**
	 * Read when the dialog area is built and written when OK is pressed.
	 */
	private final Property m_property;
	private String m_selectedKey;
	/**
	 * Created in createDialogArea, so it is null until super.create has run.
	 */
	private Text m_valueText;

	////////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialize the dialog.
	 */
	public StringPropertyDialog(final Shell parentShell, final Property property) throws Exception {
		super(parentShell, VisualDesignerPlugin.getInstance());
		m_property = property;
	}

	@Override
	public void create() {
		super.create();
		updateSourceKey();
		// Runs after super.create, because m_valueText exists only once the dialog area has been
		// built.
		m_valueText.selectAll();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		{
			m_valueText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
			GridDataFactory.create(m_valueText).grab().hintC(80, 8).fill();

			// getValue may throw, so the read runs inside ExecutionUtils.runLog. A value that is
			// not a String leaves the field empty.
			ExecutionUtils.runLog(new RunnableEx() {
				@Override
				public void run() throws Exception {
					final Object value = m_property.getValue();
					if (value instanceof String) {
						m_valueText.setText((String) value);
					}
				}
			});

			// Ctrl+Enter confirms the dialog.
			m_valueText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// stateMask must equal SWT.CTRL exactly, so adding another modifier such as
					// Shift does not confirm.
					if (e.stateMask == SWT.CTRL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {
						okPressed();
					}
				}
			});
		}
		return area;
	}

	private void updateSourceKey() {
		// Nothing to update.
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("String editor");
	}

	@Override
	protected void okPressed() {
		try {
			// setValue runs before super.okPressed, so if it throws the dialog stays open with the
			// edited text and shows the localized message.
			m_property.setValue(m_valueText.getText());
			super.okPressed();
		} catch (Exception e) {
			VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e, getShell());
		}
	}

}
