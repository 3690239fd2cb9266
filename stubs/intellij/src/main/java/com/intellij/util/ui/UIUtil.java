// Stand-in for the IntelliJ Platform: colours, icons and images of the Swing look and feel.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public final class UIUtil {
    /**
     * True on a screen scaled two times or more.
     */
    public static boolean isRetina() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                .getDefaultTransform().getScaleX() >= 2;
    }

    /**
     * An image of the given size, twice as large on a Retina screen.
     */
    public static BufferedImage createImage(int width, int height, int type) {
        int scale = isRetina() ? 2 : 1;
        return new BufferedImage(Math.max(1, width * scale), Math.max(1, height * scale), type);
    }

    /**
     * The component itself or the first descendant of the type, depth first.
     */
    public static <T extends JComponent> T findComponentOfType(JComponent parent, Class<T> type) {
        if (parent == null || type.isInstance(parent)) {
            return type.cast(parent);
        }
        for (Component child : parent.getComponents()) {
            if (child instanceof JComponent) {
                T found = findComponentOfType((JComponent) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Color getListBackground() {
        return color("List.background", Color.WHITE);
    }

    public static Color getTableBackground() {
        return color("Table.background", Color.WHITE);
    }

    public static Color getInactiveTextColor() {
        return color("textInactiveText", Color.GRAY);
    }

    public static Icon getTreeCollapsedIcon() {
        return UIManager.getIcon("Tree.collapsedIcon");
    }

    public static Icon getTreeExpandedIcon() {
        return UIManager.getIcon("Tree.expandedIcon");
    }

    /**
     * Draws the text with a one-pixel halo of {@code highlighting} around it.
     */
    public static void drawStringWithHighlighting(Graphics g, String text, int x, int y, Color foreground,
                                                  Color highlighting) {
        g.setColor(highlighting);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy);
                }
            }
        }
        g.setColor(foreground);
        g.drawString(text, x, y);
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }

}
