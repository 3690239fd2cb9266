// Stand-in for the IntelliJ Platform: a font.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
    private JBFont(Font font) {
        super(font);
    }

    public static JBFont create(Font font) {
        return font instanceof JBFont ? (JBFont) font : new JBFont(font);
    }
}
