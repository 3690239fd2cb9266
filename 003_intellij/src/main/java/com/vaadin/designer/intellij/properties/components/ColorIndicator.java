package com.vaadin.designer.intellij.properties.components;

import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Color indicator
 */
public class ColorIndicator extends JBCheckBox {

    private Color color;

    public ColorIndicator() {
        Icon indicatorIcon = new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // The color is read at paint time, so setColor only needs a repaint, not a new
                // icon. Without a color only the border is drawn.
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                }
                //Draw border
                g.setColor(UIUtil.getInactiveTextColor());
                g.drawRect(x, y, getIconWidth(), getIconHeight());
            }

            @Override
            public int getIconWidth() {
                // Width mirrors height so the swatch is a square one text line tall, e.g. 16 x 16
                // for a 16 px line.
                return getIconHeight();
            }

            @Override
            public int getIconHeight() {
                return getFontMetrics(getFont()).getHeight();
            }
        };
        setIcon(indicatorIcon);
        // same icon in the selected state
        setSelectedIcon(indicatorIcon);
    }

    /**
     * A null color shows an empty swatch and no text; otherwise the label shows the RGB
     * components, e.g. "255,0,0", and drops alpha.
     */
    public void setColor(Color color) {
        this.color = color;
        setText(color == null ? "" : color.getRed() + "," + color.getGreen() + "," + color.getBlue());
    }
}
