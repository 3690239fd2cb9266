/*
 * Edits Sass text for imported templates without parsing it, working by string search, brace
 * counting and skipping spaces and line ends. A template's styles are wrapped under a fingerprint
 * comment line. Later writes replace the block that follows the matching fingerprint, or are
 * appended when no match exists. A theme file is updated by moving or inserting the designs.scss
 * import after its last @import. An @include line is then added inside the theme class for each
 * mixin defined in the styles. Only the space character counts as whitespace, so tabs are never
 * skipped.
 */
package com.vaadin.designer.model.vaadin;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class DesignStyles {

    public static final String STYLES_SCSS = "styles.scss";

    public static final String DESIGNS_SCSS = "designs.scss";

    private static final String TEMPLATE_COMMENT = "// Styles imported from ";

    private static final String IMPORT_DESIGNS_SCSS = "@import \"designs.scss\";";

    private static final String LINE_BREAK = System.lineSeparator();

    private DesignStyles() {
    }

    /**
     * For template "main" the result is the fingerprint line "// Styles imported from main", the
     * styles, and a blank line; replaceTempateStyles finds blocks by that first line.
     */
    public static String createTemplateStylesContent(String templateName, String styles) {
        return getTemplateFingerprint(templateName) + LINE_BREAK //
                + styles + LINE_BREAK //
                + LINE_BREAK;
    }

    private static String getTemplateFingerprint(String templateName) {
        return TEMPLATE_COMMENT + templateName;
    }

    public static String replaceTempateStyles(String templateName, String styles, String tempateStyles) {
        String fingerprint = getTemplateFingerprint(templateName);
        int start = styles.indexOf(fingerprint);
        // A match counts only when the rest of its line is spaces, so the fingerprint for "main"
        // is not matched inside the one for "mainView".
        while (start != -1 && !endsLine(styles, start + fingerprint.length())) {
            start = styles.indexOf(fingerprint, start + 1);
        }
        if (start == -1) {
            // Append styles to the end of designs.scss
            return styles + LINE_BREAK + tempateStyles;
        }
        // The replaced block runs from the fingerprint to the brace that balances the first '{'
        // after it; for "a { b { } }" the counter goes 1, 2, 1, 0, so nested rules are included.
        int end = styles.indexOf('{', start);
        if (end == -1) {
            throwInvalidSassSyntax(DESIGNS_SCSS);
        }

        end++;
        int counter = 1;
        while (counter > 0 && end < styles.length()) {
            char ch = styles.charAt(end++);
            if (ch == '{') {
                counter++;
            } else if (ch == '}') {
                counter--;
            }
        }
        // Running out of text with braces still open, like a missing '{', raises
        // IllegalStateException naming designs.scss.
        if (counter > 0) {
            throwInvalidSassSyntax(DESIGNS_SCSS);
        }
        // Trailing spaces and every following line-end character are replaced too; because the new
        // block ends with its own blank line, repeated writes do not pile up empty lines.
        end = skipLineEnds(styles, skipWhitespaces(styles, end));

        // overlay
        return StringUtils.overlay(styles, tempateStyles, start, end);
    }

    public static String includeTemplateStyles(String contents, String themeName, String styles) {
        contents = addImportDesignScss(contents);
        return includeMixinsFromStyles(contents, themeName, styles);
    }

    static String addImportDesignScss(String contents) {
        int originalIndex = contents.indexOf(IMPORT_DESIGNS_SCSS);
        int shouldImportIndex = getDesignScssImportInsertionPosition(contents);

        if (shouldImportIndex == originalIndex) {
            return contents;
        }

        int cutLen = 0;
        if (originalIndex != -1) {
            int nextLine = skipLineEnd(contents, originalIndex + IMPORT_DESIGNS_SCSS.length());
            contents = deleteSubstring(contents, originalIndex, nextLine);
            cutLen = nextLine - originalIndex;

            shouldImportIndex -= cutLen;
        }
        return insert(contents, IMPORT_DESIGNS_SCSS + LINE_BREAK, shouldImportIndex);
    }

    private static int getDesignScssImportInsertionPosition(String contents) {
        String importKeyword = "@import";
        int i = contents.lastIndexOf(importKeyword);
        if (i == -1) {
            return 0;
        }

        i = contents.indexOf(';', i + importKeyword.length());
        if (i == -1) {
            // The int return type lets the throwing helper stand in a return statement; it never
            // returns normally.
            return throwInvalidSassSyntax(STYLES_SCSS);
        }
        return skipLineEnd(contents, skipWhitespaces(contents, i + 1));
    }

    private static int throwInvalidSassSyntax(String fileName) {
        throw new IllegalStateException(fileName + " contents seems to be invalid");
    }

    static String includeMixinsFromStyles(String contents, String themeName, String styles) {
        return includeMixins(contents, themeName, getMixins(styles));
    }

    private static Collection<String> getMixins(String styles) {
        // find all mixin definitions
        ArrayList<String> mixins = new ArrayList<>();

        String mixinStatement = "@mixin";
        for (int i = 0; i < styles.length();) {
            i = styles.indexOf(mixinStatement, i);
            if (i == -1) {
                break;
            }

            i = skipWhitespaces(styles, i + mixinStatement.length());
            if (i == -1) {
                // invalid mixin statement
                break;
            }

            int nameEnd = styles.indexOf('{', i);
            if (nameEnd == -1) {
                break;
            }

            String name = styles.substring(i, nameEnd).trim();
            mixins.add(name);
            i = nameEnd;
        }
        return mixins;
    }

    private static String includeMixins(String contents, String themeName, Collection<String> mixins) {
        if (mixins.isEmpty()) {
            return contents;
        }

        // The theme selector must appear exactly as ".name {" with one space; otherwise nothing is
        // included.
        String myThemeClassStart = "." + themeName + " {";
        int i = contents.indexOf(myThemeClassStart);
        if (i == -1) {
            return contents;
        }

        // Includes are placed on the line right after the opening of the theme block.
        i = skipLineEnd(contents, i + myThemeClassStart.length());
        StringBuilder includes = new StringBuilder();
        for (String mixin : mixins) {
            String include = "@include " + mixin + ";";
            // The check searches the whole file, not only the theme block.
            if (!contents.contains(include)) { // do not include again if already there
                includes.append("  ").append(include).append(LINE_BREAK);
            }
        }
        return insert(contents, includes.toString(), i);
    }

    private static String deleteSubstring(String str, int i, int endExclusive) {
        return str.substring(0, i) + str.substring(endExclusive);
    }

    private static String insert(String str, String substr, int i) {
        // An empty insertion returns the original string.
        return substr.isEmpty() ? str : str.substring(0, i) + substr + str.substring(i);
    }

    /**
     * Whether only spaces follow the position, up to a line end or the end of the text; a header
     * such as a template's fingerprint comment counts only then.
     */
    public static boolean endsLine(String str, int i) {
        int after = skipWhitespaces(str, i);
        return after == str.length() || skipLineEnd(str, after) != after;
    }

    private static int skipWhitespaces(String str, int i) {
        if (i == -1) {
            return -1;
        }

        final int length = str.length();
        for (; i < length && str.charAt(i) == ' '; i++) {
            // Should not have any body
        }
        return i;
    }

    private static int skipLineEnds(String str, int i) {
        if (i == -1) {
            return -1;
        }

        final int length = str.length();
        for (; i < length && (str.charAt(i) == '\r' || str.charAt(i) == '\n'); i++) {
            // Should not have any body
        }
        return i;
    }

    /**
     * Skips at most one line end, counting "\r\n" as one: at "\r\nx" index 0 becomes 2. Any other
     * character, or the end of the text, returns the index unchanged.
     */
    private static int skipLineEnd(String str, int i) {
        if (i == -1 || i == str.length()) {
            return i;
        }

        char ch = str.charAt(i);
        if (ch == '\r' || ch == '\n') {
            i++;
        }
        if (ch == '\r' && i < str.length() && str.charAt(i) == '\n') {
            i++;
        }
        return i;
    }
}
