// Stand-in for the IntelliJ Platform: loads icons from URLs.
package com.intellij.openapi.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    public static Icon findIcon(URL url) {
        if (url == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(url);
        // A URL that holds no readable image gives no icon.
        return icon.getIconWidth() > 0 ? icon : null;
    }
}
