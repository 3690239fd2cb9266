// Stand-in for the IntelliJ Platform: sizes from the component's font.
package com.intellij.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JComponent;

public final class GuiUtils {
    /**
     * The size of {@code count} average characters wide and one line high in the component's font.
     */
    public static Dimension getSizeByChars(int count, JComponent component) {
        FontMetrics metrics = component.getFontMetrics(component.getFont());
        return new Dimension(metrics.charWidth('a') * count, metrics.getHeight());
    }
}
