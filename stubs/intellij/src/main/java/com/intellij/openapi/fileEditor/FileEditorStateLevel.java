// Stand-in for the IntelliJ Platform: what an editor state is kept for.
package com.intellij.openapi.fileEditor;

/**
 * This stub has no constants, unlike IntelliJ, which has FULL, UNDO and NAVIGATION.
 */
public enum FileEditorStateLevel {
}
