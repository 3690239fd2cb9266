/*
 * Part of the stand-in for WindowBuilder's property editors (written from the Eclipse plug-in's
 * properties view): the choice editors (enum and enumeration values) open a drop-down list over
 * the value in the property table.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * A {@link TextDisplayPropertyEditor} whose value is chosen from a list: picking an item stores
 * it, Escape closes the list unchanged.
 */
public abstract class AbstractComboPropertyEditor extends TextDisplayPropertyEditor {
    private CCombo m_combo;
    private int m_initialIndex;

    /**
     * @return the names of the choices, in the order of {@link #getChoiceValues(Property)}
     */
    protected abstract String[] getChoiceNames(Property property) throws Exception;

    /**
     * @return the values of the choices
     */
    protected abstract Object[] getChoiceValues(Property property) throws Exception;

    @Override
    public boolean activate(final PropertyTable propertyTable, Property property,
            Point location) throws Exception {
        Object[] values = getChoiceValues(property);
        if (values.length == 0) {
            return false;
        }
        final CCombo combo = new CCombo(propertyTable, SWT.READ_ONLY | SWT.FLAT);
        combo.setBounds(propertyTable.getBoundsForPropertyEditor(property));
        combo.setItems(getChoiceNames(property));
        m_initialIndex = indexOf(values, property.getValue());
        if (m_initialIndex >= 0) {
            combo.select(m_initialIndex);
        }
        combo.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                propertyTable.deactivateEditor(true);
            }
        });
        combo.addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.keyCode == SWT.ESC) {
                    propertyTable.deactivateEditor(false);
                }
            }
        });
        combo.addListener(SWT.FocusOut, new Listener() {
            @Override
            public void handleEvent(Event event) {
                propertyTable.deactivateEditor(false);
            }
        });
        m_combo = combo;
        combo.setFocus();
        return true;
    }

    @Override
    public void deactivate(PropertyTable propertyTable, Property property, boolean save)
            throws Exception {
        CCombo combo = m_combo;
        m_combo = null;
        if (combo == null || combo.isDisposed()) {
            return;
        }
        int index = combo.getSelectionIndex();
        combo.dispose();
        if (save && index >= 0 && index != m_initialIndex) {
            property.setValue(getChoiceValues(property)[index]);
        }
    }

    static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null ? value == null : values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
