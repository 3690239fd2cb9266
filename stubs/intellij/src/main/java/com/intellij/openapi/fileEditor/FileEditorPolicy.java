// Stand-in for the IntelliJ Platform: how a provider's editor stands beside the default text editor.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    /**
     * This stub has only this constant, unlike IntelliJ, which also has NONE,
     * PLACE_BEFORE_DEFAULT_EDITOR and PLACE_AFTER_DEFAULT_EDITOR.
     */
    HIDE_DEFAULT_EDITOR
}
