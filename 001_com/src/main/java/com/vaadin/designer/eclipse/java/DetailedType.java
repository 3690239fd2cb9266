package com.vaadin.designer.eclipse.java;

/**
 * A class name in the two forms generated Java code needs: fully qualified (for imports) and
 * simple (for use after the import).
 */
class DetailedType {

    /** The simple name, e.g. "Button". */
    final String className;

    /** The fully qualified name, e.g. "com.vaadin.ui.Button". */
    final String fullClassName;

    DetailedType(String fullClassName) {
        this.fullClassName = fullClassName;
        // For a name without a dot, lastIndexOf gives -1, so the whole name is kept: "Button"
        // stays "Button".
        this.className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    }
}
