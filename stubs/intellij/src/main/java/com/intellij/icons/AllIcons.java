// Stand-in for the IntelliJ Platform: the platform's icons, as blank 13x13 placeholders.
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class AllIcons {
    public static final class Toolwindows {
        public static final Icon ToolWindowPalette = new Blank();
        public static final Icon ToolWindowStructure = new Blank();
    }

    private static final class Blank implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 13;
        }

        @Override
        public int getIconHeight() {
            return 13;
        }
    }
}
