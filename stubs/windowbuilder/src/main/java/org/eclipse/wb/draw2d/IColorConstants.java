/*
 * Stand-in for WindowBuilder's IColorConstants, written from the Eclipse plug-in's calls: the
 * colours it paints toolbars, labels and colour swatches with.
 */
package org.eclipse.wb.draw2d;

import org.eclipse.swt.graphics.Color;

/**
 * Commonly used colours. They need no display and no disposal.
 */
public interface IColorConstants {
    /**
     * WindowBuilder's interface holds many more colours; only these three are here.
     */
    Color white = new Color(255, 255, 255);

    Color gray = new Color(128, 128, 128);

    Color darkGray = new Color(64, 64, 64);
}
