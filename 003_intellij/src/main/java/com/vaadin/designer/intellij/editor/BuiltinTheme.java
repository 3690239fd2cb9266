/*
 * Read-only holder pairing a theme's class name and display name with its style list; nested Style
 * entries pair a constant's field name with its string value, and the package-private constructors
 * leave creation to code in this package.
 */
package com.vaadin.designer.intellij.editor;

import java.util.List;

public class BuiltinTheme {

    private final String fqn;
    private final String name;
    private final List<Style> styles;

    BuiltinTheme(String fqn, String name, List<Style> styles) {
        this.fqn = fqn;
        this.name = name;
        this.styles = styles;
    }

    public String getFqn() {
        return fqn;
    }

    public String getName() {
        return name;
    }

    public List<Style> getStyles() {
        return styles;
    }

    public static class Style {

        private final String name;
        private final String constant;

        Style(String name, String constant) {
            this.name = name;
            this.constant = constant;
        }

        public String getName() {
            return name;
        }

        public String getConstant() {
            return constant;
        }

    }
}
