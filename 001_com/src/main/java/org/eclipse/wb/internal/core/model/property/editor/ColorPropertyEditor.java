/*
 * Edits RGB-valued properties. paint draws a small square filled with the current color and
 * outlined in gray, then writes the color's text to its right. The button presentation opens an
 * SWT ColorDialog that starts from the current value. A chosen color is written back with
 * Property.setValue, and cancelling the dialog leaves the property unchanged.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.draw2d.IColorConstants;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.PluginUtils;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Implementation of the {@link PropertyEditor} for edit {@link RGB} properties.
 */
public class ColorPropertyEditor extends PropertyEditor {
	/**
	 * One shared instance, since the editor's only field is its presentation, which holds no
	 * per-property data.
	 */
	public static final ColorPropertyEditor INSTANCE = new ColorPropertyEditor();

	/**
	 * Side length in pixels of the color square that paint draws.
	 */
	private static final int SAMPLE_SIZE = 10;
	/**
	 * Gap in pixels between the square and the text, so together with SAMPLE_SIZE the text moves
	 * 13 pixels to the right.
	 */
	private static final int SAMPLE_MARGIN = 3;

	////////////////////////////////////////////////////////////////////////////
	//
	// Painting
	//
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void paint(Property property, GC gc, int x, int y, int width, int height)
			throws Exception {
		// create color
		Color color = null;
		{
			Object value = property.getValue();
			// Any value that is not an RGB, null included, leaves color null, so nothing at all is
			// painted.
			if (value instanceof RGB) {
				color = new Color(Display.getDefault(), (RGB) value);
			}
		}
		// sample and text
		if (color != null) {
			// The GC's colors are saved here and restored in finally, so later painting with this
			// GC gets its own colors back even if drawing throws.
			Color oldBackground = gc.getBackground();
			Color oldForeground = gc.getForeground();
			try {
				int width_c = SAMPLE_SIZE;
				int height_c = SAMPLE_SIZE;
				int x_c = x;
				// Centers the square vertically: for a 20-pixel row, y_c = y + (20 - 10) / 2 = y +
				// 5.
				int y_c = y + (height - height_c) / 2;
				int delta = SAMPLE_SIZE + SAMPLE_MARGIN;
				// Moves the text area's left edge past the square and margin, so a text area 100
				// wide starting at x becomes 87 wide starting at x + 13.
				x += delta;
				width -= delta;
				gc.setBackground(color);
				gc.fillRectangle(x_c, y_c, width_c, height_c);
				gc.setForeground(IColorConstants.gray);
				gc.drawRectangle(x_c, y_c, width_c, height_c);
			} finally {
				gc.setBackground(oldBackground);
				gc.setForeground(oldForeground);
			}
			// text
			String text = getText(color.getRGB());
			if (text != null) {
				DrawUtils.drawStringCV(gc, text, x, y, width, height);
			}
		}
	}

	private String getText(RGB rgb) throws Exception {
		if (rgb != null) {
			return ColorSupport.toString(rgb);
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Presentation
	//
	////////////////////////////////////////////////////////////////////////////
	private final PropertyEditorPresentation m_presentation = new ButtonPropertyEditorPresentation() {
		@Override
		protected void onClick(PropertyTable propertyTable, Property property, Event event)
				throws Exception {
			openDialog(property);
		}
	};

	@Override
	public PropertyEditorPresentation getPresentation() {
		return m_presentation;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Color dialog
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Open {@link ColorDialog}.
	 */
	private void openDialog(Property property) throws Exception {
		Object value = property.getValue();
		RGB rgb = null;
		if (value instanceof RGB) {
			rgb = (RGB) value;
		}
		// The dialog's parent is the plugin's shell. open blocks until the dialog closes and
		// returns null on cancel, which is why the write below is guarded.
		ColorDialog dialog = new ColorDialog(PluginUtils.getShell());
		if (value != null) {
			dialog.setRGB(rgb);
		}
		rgb = dialog.open();
		if (rgb != null) {
			property.setValue(rgb);
		}
	}
}
