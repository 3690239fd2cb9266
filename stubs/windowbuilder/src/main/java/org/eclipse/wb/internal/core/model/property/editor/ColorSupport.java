/*
 * Stand-in for WindowBuilder's ColorSupport, written from the Eclipse plug-in's
 * ColorPropertyEditor: the text shown beside a colour swatch.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.RGB;

/**
 * Colour helpers.
 */
public final class ColorSupport {
    private ColorSupport() {
    }

    /**
     * @return the colour as "red,green,blue", the form the plug-in stores colours in
     */
    public static String toString(RGB rgb) {
        return rgb.red + "," + rgb.green + "," + rgb.blue;
    }
}
