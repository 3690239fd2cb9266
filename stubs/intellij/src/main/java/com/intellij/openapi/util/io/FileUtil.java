// Stand-in for the IntelliJ Platform: path helpers.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtil {
    /**
     * True when {@code file} lies below {@code ancestor} or is it.
     */
    public static boolean isAncestor(String ancestor, String file, boolean strict) {
        String a = normalize(ancestor);
        String f = normalize(file);
        String prefix = a.endsWith("/") ? a : a + "/";
        // strict is ignored; IntelliJ excludes equality.
        return f.equals(a) || f.startsWith(prefix);
    }

    private static String normalize(String path) {
        String p = path.replace(File.separatorChar, '/');
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
