/*
 * Edits a style-names property either as plain text directly in the property table or through
 * StylePropertyDialog, which opens from the cell's button. Text edits store the typed string
 * unchanged, and both paths write the property's value. The private constructor makes the instance
 * from getInstance the only one.
 */
package com.vaadin.designer.eclipse.property.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Property editor to edit style-names property.
 */
public final class StylePropertyEditor extends AbstractTextPropertyEditor {

    private static final PropertyEditor INSTANCE = new StylePropertyEditor();

    public static PropertyEditor getInstance() {
        return INSTANCE;
    }

    /**
     * Clicking the cell's button opens the style dialog on the clicked property, using the table's
     * shell as the parent.
     */
    private final PropertyEditorPresentation presentation = new ButtonPropertyEditorPresentation() {

        @Override
        protected void onClick(PropertyTable propertyTable, Property property,
                Event event) throws Exception {
            openDialog(propertyTable, property);
        }
    };

    private StylePropertyEditor() {
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return presentation;
    }

    /**
     * A null value yields null text, and any other value shows its toString form.
     */
    @Override
    public String getText(Property property) throws Exception {
        Object value = property.getValue();
        return value == null ? null : value.toString();
    }

    @Override
    protected String getEditorText(Property property) throws Exception {
        return getText(property);
    }

    /**
     * Stores the typed text exactly as entered, with no splitting or trimming. Returning true
     * reports that the edit was accepted.
     */
    @Override
    protected boolean setEditorText(Property property, String text)
            throws Exception {
        property.setValue(text);
        return true;
    }

    private void openDialog(final PropertyTable propertyTable,
            final Property property) throws Exception {
        StylePropertyDialog dialog = new StylePropertyDialog(
                propertyTable.getShell(), property);
        dialog.open();
    }

}
