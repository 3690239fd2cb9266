/*
 * Draws a fixed string in a given font as a Swing Icon sized by supplied FontMetrics;
 * IconPropertyEditor uses it for FontAwesome glyphs in its icon list.
 */
package com.vaadin.designer.intellij.properties.components;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Font icon
 */
public class FontIcon implements Icon {
    private final Font font;
    private final String text;
    /**
     * Width and height come from these metrics, not from font, so they must be measured for that
     * same font.
     */
    private final FontMetrics metrics;

    public FontIcon(Font font, String text, FontMetrics metrics) {
        this.font = font;
        this.text = text;
        this.metrics = metrics;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Painting on a disposable copy keeps the antialiasing and font changes off the caller's
        // Graphics.
        Graphics graphicsCopy = g.create();
        try {
            GraphicsUtil.setupAntialiasing(graphicsCopy);
            graphicsCopy.setFont(font);
            UIUtil.drawStringWithHighlighting(
                    graphicsCopy, text, x + JBUI.scale(2), y + getIconHeight() - JBUI.scale(1),
                    JBColor.foreground(), JBColor.background()
            );
        } finally {
            graphicsCopy.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        // The text is inset by 2 scaled pixels, so padding totals 4; text 20 wide gives 24 at
        // scale 1.
        return metrics.stringWidth(text) + JBUI.scale(4);
    }

    @Override
    public int getIconHeight() {
        return metrics.getHeight();
    }
}
