/*
 * Stand-in for WindowBuilder's IntegerPropertyEditor, written from the Eclipse plug-in's properties
 * view: whole numbers edited as text.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Edits {@link Integer} values. Empty text stores {@code null}; text that is no whole number is
 * refused with a {@link NumberFormatException}.
 */
public final class IntegerPropertyEditor extends AbstractTextPropertyEditor {
    public static final IntegerPropertyEditor INSTANCE = new IntegerPropertyEditor();

    private IntegerPropertyEditor() {
    }

    @Override
    protected String getText(Property property) throws Exception {
        Object value = property.getValue();
        return value == null ? null : value.toString();
    }

    @Override
    protected String getEditorText(Property property) throws Exception {
        return getText(property);
    }

    @Override
    protected boolean setEditorText(Property property, String text) throws Exception {
        String trimmed = text.trim();
        // Text that is not a number throws here, unlike WindowBuilder, which shows an error dialog
        // and returns false.
        property.setValue(trimmed.isEmpty() ? null : Integer.valueOf(trimmed));
        return true;
    }
}
