// Stand-in for the IntelliJ Platform: asks the user for a colour.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

public final class ColorChooser {
    /**
     * The chosen colour, or null when the dialog is cancelled.
     */
    public static Color chooseColor(Component parent, String caption, Color preselectedColor) {
        return JColorChooser.showDialog(parent, caption, preselectedColor);
    }
}
