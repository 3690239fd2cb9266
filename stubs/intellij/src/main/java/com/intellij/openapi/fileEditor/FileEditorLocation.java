// Stand-in for the IntelliJ Platform: a place inside a file editor.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
