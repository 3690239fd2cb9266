/*
 * Stand-in for WindowBuilder's StringPropertyEditor, written from the Eclipse plug-in's properties
 * view and its StringPropertyDialog: strings are edited in place, or in that dialog (a button on
 * the row) for text of several lines.
 */
package org.eclipse.wb.internal.core.model.property.editor.string;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Edits {@link String} values.
 */
public class StringPropertyEditor extends AbstractTextPropertyEditor {
    public static final StringPropertyEditor INSTANCE = new StringPropertyEditor();

    /**
     * The dialog is the plug-in's own class in this package; it is found by name because the
     * plug-in is built after this stand-in.
     */
    private static final String DIALOG_CLASS = StringPropertyEditor.class.getPackage().getName()
            + ".StringPropertyDialog";

    private final PropertyEditorPresentation m_presentation = new ButtonPropertyEditorPresentation() {
        @Override
        protected void onClick(PropertyTable propertyTable, Property property, Event event)
                throws Exception {
            openDialog(propertyTable, property);
        }
    };

    private StringPropertyEditor() {
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return m_presentation;
    }

    @Override
    protected String getText(Property property) throws Exception {
        Object value = property.getValue();
        return value instanceof String ? (String) value : null;
    }

    @Override
    protected String getEditorText(Property property) throws Exception {
        return getText(property);
    }

    @Override
    protected boolean setEditorText(Property property, String text) throws Exception {
        property.setValue(text);
        return true;
    }

    private void openDialog(PropertyTable propertyTable, Property property) throws Exception {
        Class<?> dialogClass = Class.forName(DIALOG_CLASS, true,
                StringPropertyEditor.class.getClassLoader());
        Window dialog = (Window) dialogClass.getConstructor(Shell.class, Property.class)
                .newInstance(propertyTable.getShell(), property);
        dialog.open();
    }
}
