/*
 * Cell editor that wraps an SWT Spinner, with digits, bounds and increment set once from a
 * RangeContent. Values go in as Numbers. They come out as Float when the spinner has decimal
 * digits and as Integer otherwise. Key releases are passed to the base CellEditor's
 * keyReleaseOccured.
 */
package com.vaadin.designer.eclipse.views;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

@SuppressWarnings("restriction")
public class SpinnerCellEditor extends CellEditor {

	public SpinnerCellEditor(Composite parent, int style) {
		// Whole numbers over the full int range, step 1, no digits.
		this(parent, RangeContent.integerRange(Integer.MIN_VALUE,
				Integer.MAX_VALUE, 1), style);
	}

	public SpinnerCellEditor(Composite parent, RangeContent rangeContent,
			int style) {
		super(parent, style);
		// The CellEditor constructor has already called createControl, so the spinner exists at
		// this point.
		postConstruct(rangeContent);
	}

	@Override
	public Spinner getControl() {
		return (Spinner) super.getControl();
	}

	@Override
	protected Spinner createControl(Composite parent) {
		Spinner spinner = new Spinner(parent, SWT.NONE);
		spinner.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				keyReleaseOccured(e);
			}
		});
		return spinner;
	}

	@Override
	protected Object doGetValue() {
		Spinner spinner = getControl();
		// The selection is the scaled int: 1234 with 2 digits returns 12.34f.
		int selection = getControl().getSelection();
		int digits = spinner.getDigits();
		if (digits > 0) {
			return RangeContent.toFloat(selection, digits);
		}
		return selection;
	}

	@Override
	protected void doSetFocus() {
		getControl().setFocus();
	}

	@Override
	protected void doSetValue(Object value) {
		if (value == null) {
			return;
		}
		Spinner spinner = getControl();
		// Any value that is not a Number fails this cast.
		Number number = (Number) value;
		int digits = spinner.getDigits();
		int intValue;
		// With digits, floats are scaled and rounded, so 1.5 with 1 digit becomes 15. Without
		// digits, intValue truncates, so 3.7 becomes 3.
		if (digits > 0) {
			intValue = RangeContent.toInt(number.floatValue(), digits);
		} else {
			intValue = number.intValue();
		}
		spinner.setSelection(intValue);
	}

	private void postConstruct(RangeContent rangeContent) {
		Spinner spinner = getControl();
		// With a null range the spinner keeps SWT's default settings.
		if (rangeContent != null) {
			spinner.setDigits(rangeContent.getDigits());
			// The maximum is set both before and after the minimum; SWT ignores a minimum above
			// the current maximum and a maximum below the current minimum.
			spinner.setMaximum(rangeContent.getMaximum());
			spinner.setMinimum(rangeContent.getMinimum());
			spinner.setMaximum(rangeContent.getMaximum());
			spinner.setIncrement(rangeContent.getIncrement());
		}
	}

}
