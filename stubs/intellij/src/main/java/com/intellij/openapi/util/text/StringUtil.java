// Stand-in for the IntelliJ Platform: string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Splits at each separator, leaving out empty parts.
     */
    public static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (start <= s.length()) {
            int next = s.indexOf(separator, start);
            int end = next < 0 ? s.length() : next;
            if (end > start) {
                parts.add(s.substring(start, end));
            }
            if (next < 0) {
                break;
            }
            start = next + separator.length();
        }
        return parts;
    }
}
