/*
 * Stand-in for WindowBuilder's EnumerationValuesPropertyEditor, written from the Eclipse plug-in's
 * properties view: a value chosen from a fixed list given as triples (name, value, source text).
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Edits a value chosen from a list. The list comes as one array of triples: the name shown, the
 * value stored, and the value's source text (not used here).
 */
public final class EnumerationValuesPropertyEditor extends AbstractComboPropertyEditor {
    private final String[] m_names;
    private final Object[] m_values;

    public EnumerationValuesPropertyEditor(Object[] attributeValue) {
        int count = attributeValue.length / 3;
        m_names = new String[count];
        m_values = new Object[count];
        for (int i = 0; i < count; i++) {
            m_names[i] = (String) attributeValue[3 * i];
            m_values[i] = attributeValue[3 * i + 1];
        }
    }

    @Override
    protected String getText(Property property) throws Exception {
        Object value = property.getValue();
        int index = indexOf(m_values, value);
        if (index >= 0) {
            return m_names[index];
        }
        return value == null ? null : value.toString();
    }

    @Override
    protected String[] getChoiceNames(Property property) {
        return m_names.clone();
    }

    @Override
    protected Object[] getChoiceValues(Property property) {
        return m_values.clone();
    }
}
