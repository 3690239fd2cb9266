// Stand-in for the IntelliJ Platform: sizes scaled for the screen; the stand-in scales by the screen's transform.
package com.intellij.util.ui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

public final class JBUI {
    private static float scaleFactor() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1f;
        }
        return (float) GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
    }

    public static int scale(int size) {
        return Math.round(size * scaleFactor());
    }

    public static Dimension size(int size) {
        return new Dimension(scale(size), scale(size));
    }
}
