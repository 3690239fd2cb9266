/*
 * Property descriptor that edits a numeric value in a SpinnerCellEditor bounded, stepped and
 * scaled by the given RangeContent.
 */
package com.vaadin.designer.eclipse.views;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

@SuppressWarnings("restriction")
public class NumberPropertyDescriptor extends PropertyDescriptor {

	private RangeContent rangeContent;

	public NumberPropertyDescriptor(Object id, String displayName, RangeContent rangeContent) {
		super(id, displayName);
		this.rangeContent = rangeContent;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new SpinnerCellEditor(parent, rangeContent, SWT.NONE) {
			@Override
			protected void doSetValue(Object value) {
				// Any object is accepted, and its string form is parsed as a float: "3" becomes
				// 3.0f. Null leaves the spinner as it is, and a non-numeric string throws
				// NumberFormatException.
				if (value != null) {
					super.doSetValue(Float.parseFloat(value.toString()));
				}
			}
		};
		// The descriptor's validator, when set, is copied to each new editor.
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}

}
