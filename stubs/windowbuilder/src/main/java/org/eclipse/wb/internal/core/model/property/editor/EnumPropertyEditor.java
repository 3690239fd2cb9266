/*
 * Stand-in for WindowBuilder's EnumPropertyEditor, written from the Eclipse plug-in's properties
 * view: a value of an enum type, chosen from its constants.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.ITypedProperty;
import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Edits {@link Enum} values. The constants are those of the property's type
 * ({@link ITypedProperty}), or else of the current value's enum.
 */
public final class EnumPropertyEditor extends AbstractComboPropertyEditor {
    public static final EnumPropertyEditor INSTANCE = new EnumPropertyEditor();

    private EnumPropertyEditor() {
    }

    @Override
    protected String getText(Property property) throws Exception {
        Object value = property.getValue();
        return value == null ? null : value.toString();
    }

    @Override
    protected String[] getChoiceNames(Property property) throws Exception {
        Object[] values = getChoiceValues(property);
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].toString();
        }
        return names;
    }

    @Override
    protected Object[] getChoiceValues(Property property) throws Exception {
        Class<?> type = null;
        if (property instanceof ITypedProperty) {
            type = ((ITypedProperty) property).getType();
        }
        if (type == null || !type.isEnum()) {
            Object value = property.getValue();
            type = value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : null;
        }
        return type == null ? new Object[0] : type.getEnumConstants();
    }
}
