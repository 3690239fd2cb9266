/*
 * Property descriptor that offers a fixed set of values in a read-only combo, where options maps
 * each value to its display label. The combo works on indexes, so the editor translates between
 * index and key through a key array in the map's iteration order. The label provider shows the
 * mapped label only for Alignment values and an empty string for anything else.
 */
package com.vaadin.designer.eclipse.views;

import com.vaadin.ui.Alignment;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ValueListPropertyDescriptor extends PropertyDescriptor {

	private Map<Object, String> options;

	public ValueListPropertyDescriptor(Object id, String displayName,
			Map<Object, String> optionsMap) {
		super(id, displayName);
		options = optionsMap;

		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Alignment) {
					return options.get(element);
				} else {
					return "";
				}
			}
		});
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		// Prepare combo items
		final Object[] keys = options.keySet().toArray();
		// Labels are taken through the key array, so combo index i always maps back to keys[i].
		final String[] values = new String[options.size()];
		for (int i = 0; i < values.length; ++i) {
			values[i] = options.get(keys[i]);
		}

		CellEditor editor = new ComboBoxCellEditor(parent, values, SWT.READ_ONLY) {
			@Override
			protected Object doGetValue() {
				Integer selectedIndex = (Integer) super.doGetValue();
				// A negative index means no selection, which is reported as null.
				if (selectedIndex.intValue() < 0) {
					return null;
				} else {
					return keys[selectedIndex.intValue()];
				}
			}

			@Override
			protected void doSetValue(Object value) {
				// A value that is not among the keys yields -1, so doGetValue returns null until
				// the user picks an item.
				super.doSetValue(ArrayUtils.indexOf(keys, value));
			}
		};
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}
