/*
 * Stand-in for WindowBuilder's AbstractTextPropertyEditor, written from the Eclipse plug-in's
 * property editors: the value is edited in a text field opened over it in the property table.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * A {@link TextDisplayPropertyEditor} that edits the value as text in place: Enter or leaving the
 * field stores the text, Escape drops it.
 */
public abstract class AbstractTextPropertyEditor extends TextDisplayPropertyEditor {
    private final boolean m_textFieldEnabled;

    private Text m_text;

    public AbstractTextPropertyEditor() {
        this(true);
    }

    /**
     * @param textFieldEnabled
     *            if {@code false}, no text field opens and the value is changed by other means
     *            (such as the presentation's button)
     */
    public AbstractTextPropertyEditor(boolean textFieldEnabled) {
        m_textFieldEnabled = textFieldEnabled;
    }

    /**
     * @return the text the field starts with
     */
    protected abstract String getEditorText(Property property) throws Exception;

    /**
     * Stores the edited text in the property.
     *
     * @return {@code true} when the text was taken as the new value as it is
     */
    protected abstract boolean setEditorText(Property property, String text) throws Exception;

    @Override
    public boolean activate(final PropertyTable propertyTable, Property property,
            Point location) throws Exception {
        if (!m_textFieldEnabled) {
            return false;
        }
        final Text text = new Text(propertyTable, SWT.SINGLE);
        text.setBounds(propertyTable.getBoundsForPropertyEditor(property));
        String value = getEditorText(property);
        text.setText(value == null ? "" : value);
        text.selectAll();
        text.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Enter and Escape are the field's own keys, not the shell's.
                if (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE) {
                    event.doit = false;
                }
            }
        });
        text.addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                    propertyTable.deactivateEditor(true);
                } else if (event.keyCode == SWT.ESC) {
                    propertyTable.deactivateEditor(false);
                }
            }
        });
        text.addListener(SWT.FocusOut, new Listener() {
            @Override
            public void handleEvent(Event event) {
                propertyTable.deactivateEditor(true);
            }
        });
        m_text = text;
        text.setFocus();
        return true;
    }

    @Override
    public void deactivate(PropertyTable propertyTable, Property property, boolean save)
            throws Exception {
        Text text = m_text;
        m_text = null;
        if (text == null || text.isDisposed()) {
            return;
        }
        String value = text.getText();
        text.dispose();
        if (save) {
            setEditorText(property, value);
        }
    }
}
