/*
 * Immutable pair of a component's fully qualified class name and the identifier it is exported
 * under, from which JavaCompanionClass generates fields and getters.
 */
package com.vaadin.designer.intellij.companion;

import com.intellij.psi.util.ClassUtil;

public class ExportedComponent {

    private final String fullClassName;
    private final String exportName;

    public ExportedComponent(String fullClassName, String exportName) {
        this.fullClassName = fullClassName;
        this.exportName = exportName;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    /**
     * For com.vaadin.ui.Button this returns Button.
     */
    public String getSimpleClassName() {
        return ClassUtil.extractClassName(fullClassName);
    }

    public String getExportName() {
        return exportName;
    }
}
