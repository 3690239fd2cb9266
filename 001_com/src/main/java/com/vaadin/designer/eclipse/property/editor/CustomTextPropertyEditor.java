package com.vaadin.designer.eclipse.property.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * Abstract base class for all the property editor, which used a text field for
 * editing (if opted in), but open a dialog, when the button in the text field
 * is pressed.
 */
public abstract class CustomTextPropertyEditor extends
        AbstractTextPropertyEditor {

    /**
     * One button presentation per editor instance; its button opens the dialog from createDialog
     * rather than editing in the table.
     */
    private final PropertyEditorPresentation myPresentation = new ButtonPropertyEditorPresentation() {

        @Override
        protected void onClick( PropertyTable propertyTable, Property property,
                Event event ) throws Exception {
            openDialog(propertyTable, property);
        }
    };

    public CustomTextPropertyEditor() {
    }

    /**
     * Initializes the editor.
     *
     * @param textFieldEnabled
     *            If {@code true}, the editor has an editable text field.
     */
    public CustomTextPropertyEditor( boolean textFieldEnabled ) {
        super(textFieldEnabled);
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return myPresentation;
    }

    /**
     * Creates a property dialog.
     *
     * @param propertyTable
     *            the owner
     * @param property
     *            the property
     * @return a dialog to edit property value
     */
    protected abstract ResizableDialog createDialog( PropertyTable propertyTable,
            Property property );

    @Override
    protected String getEditorText( Property property ) throws Exception {
        // The inline editor starts from the same text the table shows, so a subclass overriding
        // getText changes both.
        return getText(property);
    }

    @Override
    protected String getText( Property property ) throws Exception {
        Object value = property.getValue();
        // A null value gives null text, not the string "null".
        return value == null ? null : value.toString();
    }

    @Override
    protected boolean setEditorText( Property property, String text )
            throws Exception {
        // The typed text is stored as a raw string, with no conversion.
        property.setValue(text);
        return false;
    }

    private void openDialog( PropertyTable propertyTable, Property property )
            throws Exception {
        ResizableDialog dialog = createDialog(propertyTable, property);

        // The dialog commits the value itself; the result of open() is not used here.
        dialog.open();
    }
}
