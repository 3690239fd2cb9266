// Stand-in for the IntelliJ Platform: a colour of the theme; the stand-in has only the light theme.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

public class JBColor extends Color {
    public static final JBColor BLUE = new JBColor(Color.BLUE);
    public static final JBColor RED = new JBColor(Color.RED);

    private JBColor(Color regular) {
        super(regular.getRGB());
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
