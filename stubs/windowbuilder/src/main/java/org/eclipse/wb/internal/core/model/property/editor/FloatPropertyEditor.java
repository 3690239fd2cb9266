/*
 * Stand-in for WindowBuilder's FloatPropertyEditor, written from the Eclipse plug-in's properties
 * view: decimal numbers (expand ratios) edited as text.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Edits {@link Float} values. Empty text stores {@code null}; text that is no number is refused
 * with a {@link NumberFormatException}.
 */
public final class FloatPropertyEditor extends AbstractTextPropertyEditor {
    public static final FloatPropertyEditor INSTANCE = new FloatPropertyEditor();

    private FloatPropertyEditor() {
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
        property.setValue(trimmed.isEmpty() ? null : Float.valueOf(trimmed));
        return true;
    }
}
