// Stand-in for the IntelliJ Platform: one tabbed window of the editor area.
package com.intellij.openapi.fileEditor.impl;

public class EditorWindow {
}
