/*
 * Edits a date-valued property cell with an SWT drop-down DateTime widget, converting between the
 * cell value and the widget through a DateFormat. doSetValue accepts a Date, a String that it
 * parses, or null for today, and doGetValue returns the picked date formatted back to a String. A
 * string that fails to parse is kept and returned unchanged until the user picks a date, so
 * opening and closing the editor keeps that text. Return or loss of focus applies the value and
 * deactivates the editor; Escape cancels it.
 */
package com.vaadin.designer.eclipse.views;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

@SuppressWarnings("restriction")
public class DateCellEditor extends CellEditor {

	private DateTime date;

	private DateFormat format;

	// Original string that could not be parsed; kept until the user picks a date.
	private String unparsedValue;

	public DateCellEditor(Composite parent) {
		// Uses the default locale's date format.
		this(parent, DateFormat.getDateInstance());
	}

	public DateCellEditor(Composite parent, DateFormat dateFormat) {
		super(parent, SWT.NONE);
		format = dateFormat;
	}

	/**
	 * The value is read before it is validated, and listeners are notified even when it is
	 * invalid, with the valid flag set to false.
	 */
	protected void applyEditorValueAndDeactivate() {
		Object newValue = doGetValue();
		markDirty();
		boolean isValid = isCorrect(newValue);
		setValueValid(isValid);
		fireApplyEditorValue();
		deactivate();
	}

	@Override
	protected Control createControl(Composite parent) {
		date = new DateTime(parent, SWT.DROP_DOWN | SWT.LONG);
		date.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					fireCancelEditor();
				} else if (e.detail == SWT.TRAVERSE_RETURN) {
					applyEditorValueAndDeactivate();
				}
			}
		});
		date.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any pick by the user drops the kept string, so doGetValue reports the widget's
				// date from then on.
				unparsedValue = null;
			}
		});
		date.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				applyEditorValueAndDeactivate();
			}
		});
		return date;
	}

	@Override
	protected Object doGetValue() {
		if (unparsedValue != null) {
			return unparsedValue;
		}
		// The calendar starts at the current time, so only year, month and day come from the
		// widget. Months are zero-based in both DateTime and Calendar, so they pass through
		// unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.set(date.getYear(), date.getMonth(), date.getDay());
		return format.format(calendar.getTime());
	}

	@Override
	protected void doSetFocus() {
		date.setFocus();
	}

	@Override
	protected void doSetValue(Object value) {
		// Cleared first; parseDate sets it again only if this string fails to parse.
		unparsedValue = null;
		if (value == null) {
			value = new Date();
		}
		if (value instanceof String) {
			value = parseDate((String) value);
		}
		// Any value other than null, String or Date fails this cast.
		Date dateValue = (Date) value;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateValue);
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private Date parseDate(String value) {
		Date result;
		try {
			result = format.parse(value);
		} catch (ParseException e) {
			// The widget then shows today while the unreadable text is kept as the value.
			unparsedValue = value;
			result = new Date();
		}
		return result;
	}
}
