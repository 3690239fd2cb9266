/*
 * Property descriptor that edits its value with a DateCellEditor using the default-locale date
 * format; it does not copy a validator to the editor.
 */
package com.vaadin.designer.eclipse.views;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class DatePropertyDescriptor extends PropertyDescriptor {

	public DatePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		return new DateCellEditor(parent);
	}
}
