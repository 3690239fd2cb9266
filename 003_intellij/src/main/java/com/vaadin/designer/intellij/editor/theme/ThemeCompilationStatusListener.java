/*
 * Callback for theme compilation results: success reports the theme name, and failure also reports
 * the list of error messages.
 */
package com.vaadin.designer.intellij.editor.theme;

import java.util.List;

public interface ThemeCompilationStatusListener {

    void compilationSucceeded(String themeName);

    void compilationFailed(String themeName, List<String> errors);
}
