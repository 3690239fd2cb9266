/*
 * Edits Calendar-valued properties through a calendar popup. Both activate and the button's
 * onClick call openDialog. openDialog saves the current value, builds a Popup holding a DateTime
 * seeded from it, places it above the button or the property's cell, and shows it asynchronously.
 * toProperty writes each date selection to the property at once, and the table is then redrawn.
 * Enter hides the popup, and Escape restores the saved value before hiding it. Hiding fires
 * PopupVisibilityListener, which disposes the widgets and nulls popup and dateTime, so the next
 * openDialog can build a new popup.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import com.vaadin.designer.eclipse.util.Popup;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

public class DatePropertyEditor extends TextDisplayPropertyEditor {

	private static final Logger LOGGER = Logger.getLogger(DatePropertyEditor.class
			.getCanonicalName());

	/*
	 * Widgets
	 */
	private DateTime dateTime;

	/**
	 * Set while a popup exists. openDialog returns early while its shell is not disposed, and the
	 * visibility listener sets it back to null.
	 */
	private Popup popup;

	/**
	 * The value when the popup opened. Selections equal to it are not written, and Escape restores
	 * it. If it is null, the DateTime keeps its own default date.
	 */
	private Calendar currentPropertyValue;

	@Override
	public boolean activate(PropertyTable propertyTable, Property property, Point location)
			throws Exception {
		openDialog(propertyTable, property, null);
		return false;
	}

	@Override
	protected String getText(Property property) throws Exception {
		// The cast expects a Calendar, and null gives an empty string. The default-locale date
		// format shows only the date, not the time.
		Calendar value = (Calendar) property.getValue();
		if (value != null) {
			return DateFormat.getDateInstance().format(value.getTime());
		}
		return "";
	}

	/**
	 * Saves the current value to given Property.
	 * 
	 * @param property
	 * 
	 * @return true if a new value was assigned to property, false if it wasn't modified.
	 */
	private boolean toProperty(Property property) {
		// Builds a Calendar in the default time zone from the widget's year, month, day, hours,
		// minutes and seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHours(),
				dateTime.getMinutes(), dateTime.getSeconds());
		// Objects.equals compares against the value saved when the popup opened. If they are
		// equal, nothing is written and false is returned.
		if (Objects.equals(currentPropertyValue, calendar)) {
			return false;
		}
		// A failing setValue is logged, not thrown, and true is still returned.
		try {
			property.setValue(calendar);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Property value not set.", e);
		}
		return true;
	}

	private final PropertyEditorPresentation m_presentation = new ButtonPropertyEditorPresentation() {
		@Override
		protected void onClick(PropertyTable propertyTable, Property property, Event event)
				throws Exception {
			openDialog(propertyTable, property, event);
		}
	};

	@Override
	public PropertyEditorPresentation getPresentation() {
		return m_presentation;
	}

	private void openDialog(final PropertyTable propertyTable, final Property property, Event event)
			throws Exception {

		// Popup is already open.
		if (popup != null && !popup.getShell().isDisposed()) {
			// Returning early stops a second click or activation from building another popup and
			// overwriting the fields.
			return;
		}

		// Save initial value to detect changes and to restore it on escape.
		currentPropertyValue = (Calendar) property.getValue();
		popup = new Popup(propertyTable.getShell());
		// The listener is attached before the popup is shown, so hiding it by any path disposes
		// the widgets and clears the fields.
		popup.addPropertyChangeListener(new PopupVisibilityListener(propertyTable));
		// The time fields are also set below, so hours, minutes and seconds survive when
		// toProperty rebuilds the value from this widget.
		dateTime = new DateTime(popup.getShell(), SWT.CALENDAR | SWT.LONG);
		if (currentPropertyValue != null) {
			dateTime.setDate(currentPropertyValue.get(Calendar.YEAR),
					currentPropertyValue.get(Calendar.MONTH),
					currentPropertyValue.get(Calendar.DAY_OF_MONTH));
			dateTime.setTime(currentPropertyValue.get(Calendar.HOUR_OF_DAY),
					currentPropertyValue.get(Calendar.MINUTE), currentPropertyValue.get(Calendar.SECOND));
		}
		dateTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every selection is written at once, so the redraw shows the new date while the
				// popup is still open.
				toProperty(property);
				propertyTable.redraw();
			}
		});

		popup.getShell().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.KEYPAD_CR:
				case SWT.CR:
					popup.setVisible(false);
					break;
				case SWT.ESC:
					try {
						// Restores the saved value, which undoes writes made by earlier
						// selections; a saved null is set back as null.
						property.setValue(currentPropertyValue);
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING, "Can't set property.", ex);
					}
					popup.setVisible(false);
					break;
				default:
					// nothing
				}

			}
		});
		// Packing first gives the shell its preferred size, which the position math below reads
		// from getBounds.
		popup.getShell().pack();
		// Calculate popup position.
		Rectangle popupBounds = popup.getShell().getBounds();
		int x;
		int y;
		if (event != null) {
			// Example: button at x=200, y=30, width 20 and popup 180x160 gives x = 200 + 20 - 180
			// = 40 and y = 30 - 160 = -130, both then mapped through propertyTable.toDisplay.
			Rectangle bounds = ((Control) event.widget).getBounds();
			// We try to keep popup to the right edge of button.
			x = bounds.x + bounds.width - popupBounds.width;
			y = bounds.y - popupBounds.height; // Place it above.
		} else {
			// If we have no event, position popup above property value.
			Rectangle bounds = propertyTable.getBoundsForPropertyEditor(property);
			x = bounds.x;
			y = bounds.y - popupBounds.height; // Place it above.
		}
		popup.setLocation(propertyTable.toDisplay(x, y));
		// Show popup asynchronously.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				popup.setVisible(true);
			}
		});
	}

	/**
	 * Watches the popup's visible property and tears the popup down when it becomes false.
	 */
	private class PopupVisibilityListener implements IPropertyChangeListener {
		private PropertyTable propertyTable;

		public PopupVisibilityListener(PropertyTable propertyTable) {
			this.propertyTable = propertyTable;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only a change to not-visible starts the cleanup. The listener removes itself before
			// the shell is disposed, so it does not run again for this popup.
			if (event.getProperty() == "visible" && ((Boolean) event.getNewValue()) == false) {
				// Dispose all stuff.
				dateTime.dispose();
				dateTime = null;
				popup.removePropertyChangeListener(this);
				popup.getShell().dispose();
				popup = null;
			}
		}
	}
}
