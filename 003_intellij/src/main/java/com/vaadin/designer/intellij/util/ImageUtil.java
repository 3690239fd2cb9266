/*
 * Helpers that make ARGB images through UIUtil.createImage, adjusting sizes when UIUtil reports a
 * Retina display.
 */
package com.vaadin.designer.intellij.util;

import com.intellij.util.ui.UIUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ImageUtil {
    /**
     * Create an image, handling os-specific retina quirks
     *
     * @param width  width unscaled
     * @param height height unscaled
     * @return rendered image
     */
    @NotNull
    public static BufferedImage createBufferedImage(final int width, final int height) {
        // On Retina the requested size is halved with integer division, e.g. 200x101 becomes
        // 100x50.
        if (UIUtil.isRetina()) {
            return UIUtil.createImage(width / 2, height / 2, BufferedImage.TYPE_INT_ARGB);
        } else {
            return UIUtil.createImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }


    public static Image imageFromIcon(final Icon icon) {
        final BufferedImage image = UIUtil.createImage(icon.getIconWidth(), icon.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        // On Retina the painted image is rescaled to the icon's own width and height, and a plain
        // Image is returned instead of the BufferedImage.
        if (UIUtil.isRetina()) {
            return image.getScaledInstance(icon.getIconWidth(), icon.getIconHeight(), Image.SCALE_DEFAULT);
        }
        return image;
    }
}
