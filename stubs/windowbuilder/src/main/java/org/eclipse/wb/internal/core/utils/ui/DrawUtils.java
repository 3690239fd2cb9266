/*
 * Stand-in for WindowBuilder's DrawUtils, written from the calls of the Eclipse plug-in's
 * property editors: text and images drawn vertically centred in a table cell.
 */
package org.eclipse.wb.internal.core.utils.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Drawing helpers.
 */
public final class DrawUtils {
    private static final String ELLIPSIS = "...";

    private DrawUtils() {
    }

    /**
     * Draws the text vertically centred in the given box, cut with "..." where it is wider than
     * the box. A {@code null} text draws nothing.
     */
    public static void drawStringCV(GC gc, String text, int x, int y, int width, int height) {
        if (text == null) {
            return;
        }
        String shown = clip(gc, text, width);
        Point extent = gc.textExtent(shown);
        gc.drawText(shown, x, y + (height - extent.y) / 2, true);
    }

    /**
     * Draws the image at x, vertically centred in a box of the given height. A {@code null}
     * image draws nothing.
     */
    public static void drawImageCV(GC gc, Image image, int x, int y, int height) {
        if (image == null) {
            return;
        }
        Rectangle bounds = image.getBounds();
        gc.drawImage(image, x, y + (height - bounds.height) / 2);
    }

    private static String clip(GC gc, String text, int width) {
        if (gc.textExtent(text).x <= width) {
            return text;
        }
        for (int length = text.length() - 1; length > 0; length--) {
            String candidate = text.substring(0, length) + ELLIPSIS;
            if (gc.textExtent(candidate).x <= width) {
                return candidate;
            }
        }
        return ELLIPSIS;
    }
}
