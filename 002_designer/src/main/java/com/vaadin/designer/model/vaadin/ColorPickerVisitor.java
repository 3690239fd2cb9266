package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.ui.AbstractColorPicker;
import com.vaadin.ui.Window;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Clears a color picker Window so as it doesn't show in the Designer and the
 * model doesn't keep references to Windows.
 * 
 */
public class ColorPickerVisitor extends DesignComponentSourceVisitor {

	private static final Logger LOGGER = Logger
			.getLogger(ColorPickerVisitor.class.getCanonicalName());

	@Override
	protected void visitSource(DesignComponentSource source) {
		// Other sources are ignored, so this visitor can run over a whole tree.
		if (source instanceof AbstractColorPickerSource) {
			clearCachedUI(((AbstractColorPickerSource) source)
					.getVaadinComponent());
		}
	}

	/**
	 * Clears any cached UI (popup Window) of an {@code AbstractColorPicker}.
	 * 
	 * @param colorPicker
	 *            the {@code AbstractColorPicker} to reset
	 * 
	 */
	private void clearCachedUI(AbstractColorPicker colorPicker) {
		try {
			// Reaches private fields of AbstractColorPicker by name; renaming them in the library
			// makes this throw.
			Field parentField = AbstractColorPicker.class
					.getDeclaredField("parent");
			parentField.setAccessible(true);
			parentField.set(colorPicker, null);
			
			Field windowField = AbstractColorPicker.class
					.getDeclaredField("window");
			windowField.setAccessible(true);
			Object popupWindow = windowField.get(colorPicker);
			// Closing detaches the cached popup so the model holds no Window reference.
			if (popupWindow instanceof Window) {
				((Window)popupWindow).close();
			} else if (popupWindow != null) {
				throw new RuntimeException(
						"Internal Error : Expected the private field 'window' to be a subclass of "
								+ Window.class);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
}
