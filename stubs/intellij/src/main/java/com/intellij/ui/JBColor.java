// Stand-in for the IntelliJ Platform: a colour with a variant for dark themes; the stand-in has the light theme.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

public class JBColor extends Color {
    public static final JBColor BLUE = new JBColor(Color.BLUE, new Color(0x589df6));
    public static final JBColor RED = new JBColor(Color.RED, new Color(0xff6464));

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), regular.getAlpha() != 255);
    }

    public static Color foreground() {
        Color color = UIManager.getColor("Label.foreground");
        return color != null ? color : Color.BLACK;
    }

    public static Color background() {
        Color color = UIManager.getColor("Panel.background");
        return color != null ? color : Color.WHITE;
    }
}
